/*
 * Part of the server stand-ins (no real counterpart): PNG pictures they draw themselves, without fonts: the
 * invoice captcha with its digits, the default avatar the IM server answers for users and classes without an
 * uploaded picture, and the launch advert. Used by ImServer and InvoiceServer.
 */
package standin;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.imageio.ImageIO;

final class Pictures {

    // segments a..g of a seven-segment digit, as bits 0..6
    private static final int[] SEGMENTS = {0x3f, 0x06, 0x5b, 0x4f, 0x66, 0x6d, 0x7d, 0x07, 0x7f, 0x6f};

    private Pictures() {
    }

    /** A captcha image showing the digits of code. */
    static byte[] captcha(String code, Random random) {
        BufferedImage img = new BufferedImage(24 * code.length() + 12, 36, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(235, 240, 250));
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.setColor(new Color(180, 190, 210));
        for (int i = 0; i < 6; i++) {
            g.drawLine(random.nextInt(img.getWidth()), random.nextInt(36), random.nextInt(img.getWidth()), random.nextInt(36));
        }
        g.setStroke(new BasicStroke(3f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        for (int i = 0; i < code.length(); i++) {
            g.setColor(new Color(20 + random.nextInt(80), 20 + random.nextInt(80), 90 + random.nextInt(100)));
            digit(g, code.charAt(i) - '0', 8 + i * 24, 6 + random.nextInt(4), 14, 11);
        }
        g.dispose();
        return png(img);
    }

    private static void digit(Graphics2D g, int d, int x, int y, int w, int h) {
        int s = SEGMENTS[d];
        int[][] lines = {{x, y, x + w, y}, {x + w, y, x + w, y + h}, {x + w, y + h, x + w, y + 2 * h},
                {x, y + 2 * h, x + w, y + 2 * h}, {x, y + h, x, y + 2 * h}, {x, y, x, y + h}, {x, y + h, x + w, y + h}};
        for (int i = 0; i < 7; i++) {
            if ((s & (1 << i)) != 0) {
                g.drawLine(lines[i][0], lines[i][1], lines[i][2], lines[i][3]);
            }
        }
    }

    /** A plain avatar: a coloured square with a head-and-shoulders shape, the colour chosen by key. */
    static byte[] avatar(String key) {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((key.hashCode() & 0xff) / 255f, 0.45f, 0.85f));
        g.fillRect(0, 0, 64, 64);
        g.setColor(Color.WHITE);
        g.fillOval(20, 10, 24, 24);
        g.fillOval(10, 38, 44, 40);
        g.dispose();
        return png(img);
    }

    /** The launch advert, sized as asked. */
    static byte[] advert(int width, int height) {
        int w = Math.max(1, Math.min(width, 2000)), h = Math.max(1, Math.min(height, 2000));
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setPaint(new GradientPaint(0, 0, new Color(30, 90, 170), 0, h, new Color(120, 180, 240)));
        g.fillRect(0, 0, w, h);
        g.dispose();
        return png(img);
    }

    static byte[] png(BufferedImage img) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
