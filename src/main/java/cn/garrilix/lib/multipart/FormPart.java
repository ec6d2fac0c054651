package cn.garrilix.lib.multipart;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * One named field of a multipart/form-data body: its headers, then its content.
 */
public abstract class FormPart {
    protected final String name;
    protected final String charset;

    protected FormPart(String name, String charset) {
        this.name = name;
        this.charset = charset;
    }

    /**
     * The part's header lines (Content-Disposition and friends), each ending in CRLF.
     */
    protected abstract String headers();

    protected abstract long contentLength();

    protected abstract void writeContent(OutputStream out) throws IOException;

    /**
     * "--boundary", the headers, an empty line, the content and a closing CRLF.
     */
    void writeTo(OutputStream out, String boundary) throws IOException {
        out.write(head(boundary));
        writeContent(out);
        out.write(MultipartBody.CRLF);
    }

    /**
     * Bytes writeTo writes; -1 when the content length is not known.
     */
    long length(String boundary) throws UnsupportedEncodingException {
        long content = contentLength();
        return content < 0 ? -1 : head(boundary).length + content + MultipartBody.CRLF.length;
    }

    private byte[] head(String boundary) throws UnsupportedEncodingException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        String text = "--" + boundary + "\r\n" + headers() + "\r\n";
        byte[] bytes = text.getBytes(charset == null ? "UTF-8" : charset);
        head.write(bytes, 0, bytes.length);
        return head.toByteArray();
    }
}
