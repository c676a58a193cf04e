// Stand-in for the jalrarix terminal's built-in thermal printer (384 dots a line): images are laid
// onto a paper of dot rows, and printFinish hands the paper out as printer-paper.png in the app's files.
package jalrarix.sdk4.libbasebinder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Printer {
    public enum Align { LEFT, CENTER, RIGHT }

    private static final int DOTS_PER_LINE = 384;

    private final Context context;
    private final List<boolean[]> paper = new ArrayList<>();

    public Printer(Context context) {
        this.context = context;
    }

    public int printInit() {
        this.paper.clear();
        return 0;
    }

    /**
     * Scales the bitmap to width x height dots and adds its rows to the paper, placed by align and
     * moved right by offset dots; dots past the line's end are lost.
     */
    public int printImageBase(Bitmap bitmap, int width, int height, Align align, int offset) {
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, false);
        int left = offset;
        if (align == Align.CENTER) {
            left += (DOTS_PER_LINE - width) / 2;
        } else if (align == Align.RIGHT) {
            left += DOTS_PER_LINE - width;
        }
        for (int y = 0; y < height; y++) {
            boolean[] row = new boolean[DOTS_PER_LINE];
            for (int x = 0; x < width; x++) {
                int pixel = scaled.getPixel(x, y);
                int luminance = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
                if (left + x >= 0 && left + x < DOTS_PER_LINE && Color.alpha(pixel) >= 128 && luminance < 128) {
                    row[left + x] = true;
                }
            }
            this.paper.add(row);
        }
        return 0;
    }

    public int printFinish() {
        Bitmap page = Bitmap.createBitmap(DOTS_PER_LINE, Math.max(1, this.paper.size()), Bitmap.Config.ARGB_8888);
        page.eraseColor(Color.WHITE);
        for (int y = 0; y < this.paper.size(); y++) {
            for (int x = 0; x < DOTS_PER_LINE; x++) {
                if (this.paper.get(y)[x]) {
                    page.setPixel(x, y, Color.BLACK);
                }
            }
        }
        try (FileOutputStream out = new FileOutputStream(new File(this.context.getFilesDir(), "printer-paper.png"))) {
            page.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return -1;
        }
        this.paper.clear();
        return 0;
    }
}
