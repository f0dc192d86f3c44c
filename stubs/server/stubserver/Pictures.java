// Stand-in for the app's hospital backend (not the real service): pictures (and the ad movie) drawn at request time,
// plainly, from a record's own data, so that no image or video file is kept.
package stubserver;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.imageio.ImageIO;

final class Pictures {

    static {
        System.setProperty("java.awt.headless", "true");
    }

    private Pictures() {
    }

    /** A PNG of the size on a plain background (hex RGB), the lines (Latin: hosts may lack CJK fonts) one under another. */
    static byte[] png(int width, int height, String rgb, String... lines) throws IOException {
        return encode(draw(width, height, rgb, lines), "png");
    }

    private static BufferedImage draw(int width, int height, String rgb, String... lines) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(Integer.parseInt(rgb, 16)));
        g.fillRect(0, 0, width, height);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(Color.WHITE);
        int size = Math.max(10, width / 14);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, size));
        int y = (height - lines.length * size * 3 / 2) / 2 + size;
        for (String line : lines) {
            g.drawString(line, Math.max(2, (width - g.getFontMetrics().stringWidth(line)) / 2), y);
            y += size * 3 / 2;
        }
        g.dispose();
        return image;
    }

    private static byte[] encode(BufferedImage image, String format) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        return out.toByteArray();
    }

    /**
     * A QuickTime movie (Motion JPEG) of the size, one frame a second, each frame the lines and its number drawn on
     * the background.
     */
    static byte[] mov(int width, int height, String rgb, int frames, String... lines) throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        Box stsz = new Box("stsz").i(0).i(0).i(frames);
        for (int i = 1; i <= frames; i++) {
            String[] text = Arrays.copyOf(lines, lines.length + 1);
            text[lines.length] = i + " / " + frames;
            byte[] jpeg = encode(draw(width, height, rgb, text), "jpg");
            stsz.i(jpeg.length);
            data.write(jpeg);
        }
        Box ftyp = new Box("ftyp").s("qt  ").i(0).s("qt  ");
        int[] matrix = {0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000};
        Box mvhd = new Box("mvhd").i(0).i(0).i(0).i(1).i(frames).i(0x10000).h(0x100).z(10).i(matrix).z(24).i(2);
        Box tkhd = new Box("tkhd").i(3).i(0).i(0).i(1).i(0).i(frames).z(8).h(0).h(0).h(0).h(0).i(matrix)
                .i(width << 16).i(height << 16);
        Box mdhd = new Box("mdhd").i(0).i(0).i(0).i(1).i(frames).h(0).h(0);
        Box stsd = new Box("stsd").i(0).i(1).i(86).s("jpeg").z(6).h(1).h(0).h(0).i(0).i(0).i(512).h(width).h(height)
                .i(72 << 16).i(72 << 16).i(0).h(1).z(32).h(24).h(-1);
        Box stbl = new Box("stbl").add(stsd).add(new Box("stts").i(0).i(1).i(frames).i(1))
                .add(new Box("stsc").i(0).i(1).i(1).i(frames).i(1)).add(stsz)
                .add(new Box("stco").i(0).i(1).i(ftyp.size() + 8));
        Box minf = new Box("minf").add(new Box("vmhd").i(1).z(8)).add(handler("dhlr", "alis"))
                .add(new Box("dinf").add(new Box("dref").i(0).i(1).add(new Box("alis").i(1)))).add(stbl);
        Box mdia = new Box("mdia").add(mdhd).add(handler("mhlr", "vide")).add(minf);
        Box moov = new Box("moov").add(mvhd).add(new Box("trak").add(tkhd).add(mdia));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ftyp.writeTo(out);
        new DataOutputStream(out).writeInt(data.size() + 8);
        out.write("mdat".getBytes(StandardCharsets.US_ASCII));
        data.writeTo(out);
        moov.writeTo(out);
        return out.toByteArray();
    }

    private static Box handler(String type, String subtype) throws IOException {
        return new Box("hdlr").i(0).s(type).s(subtype).i(0).i(0).i(0).z(1);
    }

    /** One QuickTime atom: its size and type, then its fields (big-endian) and the atoms inside it. */
    private static final class Box {
        private final String type;
        private final ByteArrayOutputStream body = new ByteArrayOutputStream();
        private final DataOutputStream out = new DataOutputStream(body);

        Box(String type) {
            this.type = type;
        }

        Box i(int... values) throws IOException {
            for (int v : values) {
                out.writeInt(v);
            }
            return this;
        }

        Box h(int value) throws IOException {
            out.writeShort(value);
            return this;
        }

        Box z(int zeros) throws IOException {
            out.write(new byte[zeros]);
            return this;
        }

        Box s(String fourCc) throws IOException {
            out.write(fourCc.getBytes(StandardCharsets.US_ASCII));
            return this;
        }

        Box add(Box child) throws IOException {
            child.writeTo(body);
            return this;
        }

        int size() {
            return body.size() + 8;
        }

        void writeTo(OutputStream to) throws IOException {
            DataOutputStream d = new DataOutputStream(to);
            d.writeInt(size());
            d.write(type.getBytes(StandardCharsets.US_ASCII));
            body.writeTo(to);
        }
    }
}
