// Stand-in for the ESC/POS printer library's printer: turns formatted text ([L]/[C]/[R] columns,
// <font size='..'>, <u>, <img>hex</img>) into ESC/POS bytes and writes them to the connection.
package com.dantsu.escposprinter;

import com.dantsu.escposprinter.connection.DeviceConnection;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EscPosPrinter {
    private static final Pattern COLUMN = Pattern.compile("\\[([LCR])\\]");
    private static final Pattern TAG = Pattern.compile("<(/?)(font|u)([^>]*)>");
    private static final Pattern FONT_SIZE = Pattern.compile("size='(\\w+)'");

    private final EscPosPrinterCommands printer;
    private final int printerNbrCharactersPerLine;
    private final int printerWidthPx;

    public EscPosPrinter(DeviceConnection printerConnection, int printerDpi, float printerWidthMM,
                         int printerNbrCharactersPerLine) {
        this(new EscPosPrinterCommands(printerConnection), printerDpi, printerWidthMM, printerNbrCharactersPerLine);
    }

    public EscPosPrinter(EscPosPrinterCommands printer, int printerDpi, float printerWidthMM,
                         int printerNbrCharactersPerLine) {
        this.printer = printer;
        this.printerNbrCharactersPerLine = printerNbrCharactersPerLine;
        this.printerWidthPx = Math.round(printerWidthMM / 25.4f * printerDpi);
    }

    public int getPrinterWidthPx() {
        return this.printerWidthPx;
    }

    public EscPosPrinterCommands getPrinterCommands() {
        return this.printer;
    }

    public EscPosPrinter useEscAsteriskCommand(boolean enable) {
        this.printer.useEscAsteriskCommand(enable);
        return this;
    }

    /**
     * Prints the text line by line. A line with one column is aligned by the printer; a line with
     * several columns is laid out with spaces over the printer's characters per line. An
     * &lt;img&gt; line carries the image command bytes in hexadecimal. Three line feeds end the job.
     */
    public EscPosPrinter printFormattedText(String text) throws IOException {
        this.printer.connect();
        for (String line : text.split("\n")) {
            Matcher column = COLUMN.matcher(line);
            int imageStart = line.indexOf("<img>");
            if (imageStart >= 0) {
                this.printer.write(this.alignment(column.find() ? column.group(1) : "L"));
                this.printer.write(hexadecimalToBytes(line.substring(imageStart + 5, line.indexOf("</img>"))));
                continue;
            }
            String[] alignments = new String[line.length()];
            int count = 0;
            while (column.find()) {
                alignments[count++] = column.group(1);
            }
            String[] contents = COLUMN.split(line, -1);
            // contents[0] is what stands before the first column tag
            if (count <= 1) {
                this.printer.write(this.alignment(count == 0 ? "L" : alignments[0]));
                this.printer.write(this.columnBytes(String.join("", contents), new int[1]));
            } else {
                this.printer.write(this.alignment("L"));
                this.printer.write(this.columnsBytes(alignments, contents, count));
            }
            this.printer.write(new byte[]{EscPosPrinterCommands.LF});
        }
        this.printer.write(new byte[]{EscPosPrinterCommands.LF, EscPosPrinterCommands.LF, EscPosPrinterCommands.LF});
        return this;
    }

    private byte[] alignment(String column) {
        switch (column) {
            case "C":
                return EscPosPrinterCommands.TEXT_ALIGN_CENTER;
            case "R":
                return EscPosPrinterCommands.TEXT_ALIGN_RIGHT;
            default:
                return EscPosPrinterCommands.TEXT_ALIGN_LEFT;
        }
    }

    private byte[] columnsBytes(String[] alignments, String[] contents, int count) {
        ByteArrayOutputStream[] parts = {new ByteArrayOutputStream(), new ByteArrayOutputStream(), new ByteArrayOutputStream()};
        int[] lengths = new int[3];
        for (int i = 0; i < count; i++) {
            int part = "LCR".indexOf(alignments[i]);
            int[] length = new int[1];
            byte[] bytes = this.columnBytes(contents[i + 1], length);
            parts[part].write(bytes, 0, bytes.length);
            lengths[part] += length[0];
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int position = lengths[0];
        out.write(parts[0].toByteArray(), 0, parts[0].size());
        int centerStart = Math.max(position, (this.printerNbrCharactersPerLine - lengths[1]) / 2);
        position = spaces(out, position, lengths[1] > 0 ? centerStart : position) + lengths[1];
        out.write(parts[1].toByteArray(), 0, parts[1].size());
        spaces(out, position, Math.max(position + (lengths[2] > 0 ? 1 : 0), this.printerNbrCharactersPerLine - lengths[2]));
        out.write(parts[2].toByteArray(), 0, parts[2].size());
        return out.toByteArray();
    }

    private static int spaces(ByteArrayOutputStream out, int from, int to) {
        for (int i = from; i < to; i++) {
            out.write(' ');
        }
        return to;
    }

    /**
     * The bytes of one column's content, its &lt;font&gt; and &lt;u&gt; tags turned into commands;
     * length[0] receives the count of printed characters.
     */
    private byte[] columnBytes(String content, int[] length) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Matcher tag = TAG.matcher(content);
        int last = 0;
        while (tag.find()) {
            length[0] += this.text(out, content.substring(last, tag.start()));
            last = tag.end();
            byte[] command;
            if (tag.group(2).equals("u")) {
                command = tag.group(1).isEmpty() ? this.printer.setTextUnderlineOn() : this.printer.setTextUnderlineOff();
            } else {
                Matcher size = FONT_SIZE.matcher(tag.group(3));
                command = this.printer.setTextSize(!tag.group(1).isEmpty() || !size.find() ? "normal" : size.group(1));
            }
            out.write(command, 0, command.length);
        }
        length[0] += this.text(out, content.substring(last));
        return out.toByteArray();
    }

    private int text(ByteArrayOutputStream out, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
        out.write(bytes, 0, bytes.length);
        return bytes.length;
    }

    private static byte[] hexadecimalToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }
}
