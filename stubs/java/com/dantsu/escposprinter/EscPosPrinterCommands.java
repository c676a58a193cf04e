// Stand-in for the ESC/POS printer library's command set: builds ESC/POS bytes (alignment,
// text size, underline, images) and writes them to the printer connection.
package com.dantsu.escposprinter;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.dantsu.escposprinter.connection.DeviceConnection;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class EscPosPrinterCommands {
    public static final byte LF = 0x0A;
    public static final byte[] RESET_PRINTER = {0x1B, 0x40};
    public static final byte[] TEXT_ALIGN_LEFT = {0x1B, 0x61, 0x00};
    public static final byte[] TEXT_ALIGN_CENTER = {0x1B, 0x61, 0x01};
    public static final byte[] TEXT_ALIGN_RIGHT = {0x1B, 0x61, 0x02};
    private static final int[] GRADIENT_THRESHOLDS = {32, 160, 224, 96};

    private final DeviceConnection printerConnection;
    private boolean useEscAsteriskCommand;

    public EscPosPrinterCommands(DeviceConnection printerConnection) {
        this.printerConnection = printerConnection;
    }

    public EscPosPrinterCommands connect() throws IOException {
        this.printerConnection.connect();
        this.printerConnection.write(RESET_PRINTER);
        return this;
    }

    public EscPosPrinterCommands useEscAsteriskCommand(boolean enable) {
        this.useEscAsteriskCommand = enable;
        return this;
    }

    public EscPosPrinterCommands write(byte[] bytes) throws IOException {
        this.printerConnection.write(bytes);
        return this;
    }

    public byte[] setTextUnderlineOn() {
        return new byte[]{0x1B, 0x2D, 0x01};
    }

    public byte[] setTextUnderlineOff() {
        return new byte[]{0x1B, 0x2D, 0x00};
    }

    /**
     * GS ! n for the font sizes of the formatted text: normal, wide, tall, big.
     */
    public byte[] setTextSize(String size) {
        byte n = 0x00;
        if ("wide".equals(size)) {
            n = 0x10;
        } else if ("tall".equals(size)) {
            n = 0x01;
        } else if ("big".equals(size)) {
            n = 0x11;
        }
        return new byte[]{0x1D, 0x21, n};
    }

    /**
     * The image command for this bitmap: GS v 0 raster, or ESC * bands of 24 dots when the
     * printer uses the ESC * command. A dot is printed where the pixel is dark; with gradient the
     * threshold follows a 2x2 ordered pattern so grey areas come out as a dot pattern.
     */
    public byte[] bitmapToBytes(Bitmap bitmap, boolean gradient) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        boolean[][] dots = new boolean[height][width];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = bitmap.getPixel(x, y);
                int luminance = Color.alpha(pixel) < 128 ? 255
                        : (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
                int threshold = gradient ? GRADIENT_THRESHOLDS[(y % 2) * 2 + x % 2] : 128;
                dots[y][x] = luminance < threshold;
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (this.useEscAsteriskCommand) {
            out.write(new byte[]{0x1B, 0x33, 24}, 0, 3);
            for (int band = 0; band < height; band += 24) {
                out.write(new byte[]{0x1B, 0x2A, 33, (byte) width, (byte) (width >> 8)}, 0, 5);
                for (int x = 0; x < width; x++) {
                    for (int k = 0; k < 3; k++) {
                        int b = 0;
                        for (int bit = 0; bit < 8; bit++) {
                            int y = band + k * 8 + bit;
                            if (y < height && dots[y][x]) {
                                b |= 0x80 >> bit;
                            }
                        }
                        out.write(b);
                    }
                }
                out.write(LF);
            }
            out.write(new byte[]{0x1B, 0x32}, 0, 2);
        } else {
            int bytesPerRow = (width + 7) / 8;
            out.write(new byte[]{0x1D, 0x76, 0x30, 0x00, (byte) bytesPerRow, (byte) (bytesPerRow >> 8),
                    (byte) height, (byte) (height >> 8)}, 0, 8);
            for (int y = 0; y < height; y++) {
                for (int col = 0; col < bytesPerRow; col++) {
                    int b = 0;
                    for (int bit = 0; bit < 8; bit++) {
                        int x = col * 8 + bit;
                        if (x < width && dots[y][x]) {
                            b |= 0x80 >> bit;
                        }
                    }
                    out.write(b);
                }
            }
        }
        return out.toByteArray();
    }
}
