package cn.garrilix.lib.multipart;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Random;

import org.apache.http.entity.AbstractHttpEntity;

/**
 * A multipart/form-data request body made of FormParts, each part preceded by a random boundary and
 * the whole closed by "--boundary--".
 */
public class MultipartBody extends AbstractHttpEntity {
    static final byte[] CRLF = {'\r', '\n'};

    private final FormPart[] parts;
    private final String boundary;

    public MultipartBody(FormPart[] parts) {
        this.parts = parts;
        StringBuilder b = new StringBuilder("----------");
        Random random = new Random();
        String chars = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        for (int i = 0; i < 30; i++) {
            b.append(chars.charAt(random.nextInt(chars.length())));
        }
        boundary = b.toString();
        setContentType("multipart/form-data; boundary=" + boundary);
    }

    @Override
    public boolean isRepeatable() {
        return true;
    }

    @Override
    public long getContentLength() {
        long total = 0;
        try {
            for (FormPart part : parts) {
                long n = part.length(boundary);
                if (n < 0) {
                    return -1;
                }
                total += n;
            }
            return total + closing().length;
        } catch (UnsupportedEncodingException e) {
            return -1;
        }
    }

    @Override
    public InputStream getContent() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeTo(out);
        return new ByteArrayInputStream(out.toByteArray());
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        for (FormPart part : parts) {
            part.writeTo(out, boundary);
        }
        out.write(closing());
        out.flush();
    }

    @Override
    public boolean isStreaming() {
        return false;
    }

    private byte[] closing() throws UnsupportedEncodingException {
        return ("--" + boundary + "--\r\n").getBytes("US-ASCII");
    }
}
