// Stand-in for the app's backend (mxServer): the documents it serves, made from the records at the
// time of the request: PDF files (Apache PDFBox, Helvetica), plain HTML pages and facility logos
// (a PNG of one colour).
package mxserver;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

class Documents {

    private static final float MARGIN = 50;
    private static final float FONT_SIZE = 11;
    private static final float LEADING = 16;

    /** A square PNG filled with the colour "#RRGGBB". */
    static byte[] logo(String color) throws IOException {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.decode(color));
        graphics.fillRect(0, 0, 96, 96);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /**
     * A PDF: the facility as heading, the document title, then "label: value" fields and the body
     * lines, wrapped to the page width and continued on new pages as needed.
     */
    static byte[] pdf(String facility, String title, List<String[]> fields, List<String> body) throws IOException {
        PDDocument document = new PDDocument();
        try {
            PDType1Font regular = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
            PDType1Font bold = new PDType1Font(Standard14Fonts.FontName.HELVETICA_BOLD);
            float width = PDRectangle.A4.getWidth() - 2 * MARGIN;

            List<Object[]> lines = new ArrayList<Object[]>();
            lines.add(new Object[]{bold, 16f, printable(facility)});
            lines.add(new Object[]{bold, 13f, printable(title)});
            lines.add(new Object[]{regular, FONT_SIZE, ""});
            for (String[] field : fields) {
                for (String line : wrap(regular, FONT_SIZE, printable(field[0] + ": " + field[1]), width)) {
                    lines.add(new Object[]{regular, FONT_SIZE, line});
                }
            }
            lines.add(new Object[]{regular, FONT_SIZE, ""});
            for (String text : body) {
                for (String line : wrap(regular, FONT_SIZE, printable(text), width)) {
                    lines.add(new Object[]{regular, FONT_SIZE, line});
                }
            }

            PDPageContentStream content = null;
            float y = 0;
            for (Object[] line : lines) {
                if (content == null || y < MARGIN) {
                    if (content != null) {
                        content.endText();
                        content.close();
                    }
                    PDPage page = new PDPage(PDRectangle.A4);
                    document.addPage(page);
                    content = new PDPageContentStream(document, page);
                    content.beginText();
                    y = PDRectangle.A4.getHeight() - MARGIN;
                    content.newLineAtOffset(MARGIN, y);
                }
                content.setFont((PDType1Font) line[0], (Float) line[1]);
                content.showText((String) line[2]);
                content.newLineAtOffset(0, -LEADING);
                y -= LEADING;
            }
            content.endText();
            content.close();

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            document.save(out);
            return out.toByteArray();
        } finally {
            document.close();
        }
    }

    /** A plain HTML page: the facility as heading, the title, a table of fields and the body lines. */
    static String html(String facility, String title, List<String[]> fields, List<String> body) {
        StringBuilder page = new StringBuilder();
        page.append("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">");
        page.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">");
        page.append("<title>").append(escape(title)).append("</title></head>\n<body>\n");
        if (facility != null) {
            page.append("<h2>").append(escape(facility)).append("</h2>\n");
        }
        page.append("<h3>").append(escape(title)).append("</h3>\n");
        if (!fields.isEmpty()) {
            page.append("<table>\n");
            for (String[] field : fields) {
                page.append("<tr><th align=\"left\">").append(escape(field[0])).append("</th><td>")
                        .append(escape(field[1])).append("</td></tr>\n");
            }
            page.append("</table>\n");
        }
        for (String line : body) {
            page.append("<p>").append(escape(line)).append("</p>\n");
        }
        page.append("</body></html>\n");
        return page.toString();
    }

    /** A plain HTML page of headed sections. */
    static String sections(String title, List<String[]> sections) {
        StringBuilder page = new StringBuilder();
        page.append("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">");
        page.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">");
        page.append("<title>").append(escape(title)).append("</title></head>\n<body>\n");
        page.append("<h2>").append(escape(title)).append("</h2>\n");
        for (String[] section : sections) {
            page.append("<h4>").append(escape(section[0])).append("</h4>\n<p>").append(escape(section[1])).append("</p>\n");
        }
        page.append("</body></html>\n");
        return page.toString();
    }

    static String escape(String text) {
        if (text == null) {
            return "";
        }
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Keeps the characters that Helvetica's WinAnsi encoding has; others become '?'. */
    private static String printable(String text) {
        StringBuilder result = new StringBuilder();
        for (char c : (text == null ? "" : text).toCharArray()) {
            result.append(c >= 32 && c < 127 || c >= 160 && c <= 255 ? c : '?');
        }
        return result.toString();
    }

    private static List<String> wrap(PDType1Font font, float size, String text, float width) throws IOException {
        List<String> lines = new ArrayList<String>();
        String line = "";
        for (String word : text.split(" ")) {
            String candidate = line.isEmpty() ? word : line + " " + word;
            if (!line.isEmpty() && font.getStringWidth(candidate) / 1000 * size > width) {
                lines.add(line);
                line = word;
            } else {
                line = candidate;
            }
        }
        lines.add(line);
        return lines;
    }
}
