// Stand-in for the maker's backend server, which cannot be had: the media it serves under /media/,
// made here on request instead of being committed as binaries: chapter, news and radio audio (a short
// WAV sine tone, one pitch per file), cover and banner images (a small solid-colour PNG) and e-books
// (an EPUB 3 zip with an EPUB 2 NCX, built from the seed's chapter texts, no DRM).
package stubserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

final class Media {
    static final int RATE = 16000;

    private Media() {}

    /** Size in bytes of the WAV that {@link #wav} makes for this many seconds. */
    static int wavSize(double seconds) {
        return 44 + 2 * (int) Math.round(RATE * seconds);
    }

    /** A 16-bit mono PCM WAV: a sine tone of the given pitch with a short fade in and out. */
    static byte[] wav(double frequency, double seconds) {
        int samples = (int) Math.round(RATE * seconds), dataSize = samples * 2, fade = RATE / 50;
        byte[] out = new byte[44 + dataSize];
        putAscii(out, 0, "RIFF");
        putInt(out, 4, 36 + dataSize);
        putAscii(out, 8, "WAVEfmt ");
        putInt(out, 16, 16);
        putShort(out, 20, 1);              // PCM
        putShort(out, 22, 1);              // mono
        putInt(out, 24, RATE);
        putInt(out, 28, RATE * 2);         // byte rate
        putShort(out, 32, 2);              // block align
        putShort(out, 34, 16);             // bits per sample
        putAscii(out, 36, "data");
        putInt(out, 40, dataSize);
        for (int i = 0; i < samples; i++) {
            double envelope = Math.min(1.0, Math.min(i, samples - 1 - i) / (double) fade);
            short value = (short) Math.round(Math.sin(2 * Math.PI * frequency * i / RATE) * 0.4 * envelope * Short.MAX_VALUE);
            putShort(out, 44 + 2 * i, value);
        }
        return out;
    }

    /** A solid-colour RGB PNG of the given size. */
    static byte[] png(int rgb, int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int[] row = new int[width];
        java.util.Arrays.fill(row, rgb);
        for (int y = 0; y < height; y++) image.setRGB(0, y, width, 1, row, 0, width);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /**
     * An EPUB 3 book (with an NCX for EPUB 2 readers); chapters are {title, text} pairs, paragraphs split on blank lines.
     * Encrypted, each chapter is AES-128-CBC (XML Encryption's aes128-cbc: IV first, PKCS#5 padding) under the first 16
     * bytes of the SHA-256 of its path, as the app's BrisatiaEncryptionMethod decrypts it, and META-INF/encryption.xml
     * lists it.
     */
    static byte[] epub(String id, String title, String author, List<String[]> chapters, boolean encrypted) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            byte[] mimetype = "application/epub+zip".getBytes(StandardCharsets.US_ASCII);
            ZipEntry first = new ZipEntry("mimetype");
            first.setMethod(ZipEntry.STORED);
            first.setSize(mimetype.length);
            CRC32 crc = new CRC32();
            crc.update(mimetype);
            first.setCrc(crc.getValue());
            zip.putNextEntry(first);
            zip.write(mimetype);
            zip.closeEntry();
            put(zip, "META-INF/container.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                    + "<container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">\n"
                    + "  <rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles>\n"
                    + "</container>\n");
            StringBuilder manifest = new StringBuilder(), spine = new StringBuilder(), nav = new StringBuilder(), ncx = new StringBuilder(),
                    encryption = new StringBuilder();
            for (int i = 0; i < chapters.size(); i++) {
                String file = "cap" + (i + 1) + ".xhtml", chapterTitle = esc(chapters.get(i)[0]);
                manifest.append("    <item id=\"cap").append(i + 1).append("\" href=\"").append(file).append("\" media-type=\"application/xhtml+xml\"/>\n");
                spine.append("    <itemref idref=\"cap").append(i + 1).append("\"/>\n");
                nav.append("      <li><a href=\"").append(file).append("\">").append(chapterTitle).append("</a></li>\n");
                ncx.append("    <navPoint id=\"np").append(i + 1).append("\" playOrder=\"").append(i + 1).append("\"><navLabel><text>")
                        .append(chapterTitle).append("</text></navLabel><content src=\"").append(file).append("\"/></navPoint>\n");
                StringBuilder body = new StringBuilder();
                for (String paragraph : chapters.get(i)[1].split("\\n\\s*\\n")) body.append("  <p>").append(esc(paragraph.trim())).append("</p>\n");
                byte[] page = xhtml(chapterTitle, "  <h1>" + chapterTitle + "</h1>\n" + body).getBytes(StandardCharsets.UTF_8);
                zip.putNextEntry(new ZipEntry("OEBPS/" + file));
                zip.write(encrypted ? encrypt("OEBPS/" + file, page) : page);
                zip.closeEntry();
                if (encrypted) encryption.append("  <enc:EncryptedData><enc:EncryptionMethod Algorithm=\"http://www.w3.org/2001/04/xmlenc#aes128-cbc\"/>")
                        .append("<enc:CipherData><enc:CipherReference URI=\"OEBPS/").append(file).append("\"/></enc:CipherData></enc:EncryptedData>\n");
            }
            if (encrypted) put(zip, "META-INF/encryption.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                    + "<encryption xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\" xmlns:enc=\"http://www.w3.org/2001/04/xmlenc#\">\n"
                    + encryption + "</encryption>\n");
            put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                    + "<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"3.0\" unique-identifier=\"bookid\" xml:lang=\"pt-BR\">\n"
                    + "  <metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\">\n"
                    + "    <dc:identifier id=\"bookid\">urn:brisatia:" + esc(id) + "</dc:identifier>\n"
                    + "    <dc:title>" + esc(title) + "</dc:title>\n    <dc:creator>" + esc(author) + "</dc:creator>\n"
                    + "    <dc:language>pt-BR</dc:language>\n    <meta property=\"dcterms:modified\">2024-01-01T00:00:00Z</meta>\n"
                    + "  </metadata>\n  <manifest>\n"
                    + "    <item id=\"nav\" href=\"nav.xhtml\" media-type=\"application/xhtml+xml\" properties=\"nav\"/>\n"
                    + "    <item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>\n"
                    + manifest + "  </manifest>\n  <spine toc=\"ncx\">\n" + spine + "  </spine>\n</package>\n");
            put(zip, "OEBPS/nav.xhtml", xhtml("Sumário", "  <nav epub:type=\"toc\" id=\"toc\">\n    <h1>Sumário</h1>\n    <ol>\n"
                    + nav + "    </ol>\n  </nav>\n"));
            put(zip, "OEBPS/toc.ncx", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                    + "<ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\">\n"
                    + "  <head><meta name=\"dtb:uid\" content=\"urn:brisatia:" + esc(id) + "\"/></head>\n"
                    + "  <docTitle><text>" + esc(title) + "</text></docTitle>\n  <navMap>\n" + ncx + "  </navMap>\n</ncx>\n");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }

    private static byte[] encrypt(String path, byte[] data) {
        try {
            byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(path.getBytes(StandardCharsets.UTF_8)), 16);
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(iv);
            out.write(cipher.doFinal(data));
            return out.toByteArray();
        } catch (GeneralSecurityException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String xhtml(String title, String body) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!DOCTYPE html>\n"
                + "<html xmlns=\"http://www.w3.org/1999/xhtml\" xmlns:epub=\"http://www.idpf.org/2007/ops\" xml:lang=\"pt-BR\" lang=\"pt-BR\">\n"
                + "<head><meta charset=\"UTF-8\"/><title>" + title + "</title></head>\n<body>\n" + body + "</body>\n</html>\n";
    }

    private static void put(ZipOutputStream zip, String name, String text) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void putAscii(byte[] b, int at, String s) {
        for (int i = 0; i < s.length(); i++) b[at + i] = (byte) s.charAt(i);
    }

    private static void putInt(byte[] b, int at, int v) {
        for (int i = 0; i < 4; i++) b[at + i] = (byte) (v >>> (8 * i));
    }

    private static void putShort(byte[] b, int at, int v) {
        b[at] = (byte) v;
        b[at + 1] = (byte) (v >>> 8);
    }
}
