// Stand-in for the app's hospital backend (not the real service): pictures drawn at request time,
// plainly, from a record's own data, so that no image file is kept.
package stubserver;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

final class Pictures {

    static {
        System.setProperty("java.awt.headless", "true");
    }

    private Pictures() {
    }

    /** A PNG of the size on a plain background (hex RGB), the lines (Latin: hosts may lack CJK fonts) one under another. */
    static byte[] png(int width, int height, String rgb, String... lines) throws IOException {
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
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
