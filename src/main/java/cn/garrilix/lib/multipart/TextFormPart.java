package cn.garrilix.lib.multipart;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * A plain text field, encoded in the given charset.
 */
public class TextFormPart extends FormPart {
    private final byte[] value;

    public TextFormPart(String name, String value, String charset) throws UnsupportedEncodingException {
        super(name, charset);
        this.value = value.getBytes(charset);
    }

    @Override
    protected String headers() {
        return "Content-Disposition: form-data; name=\"" + name + "\"\r\n"
                + "Content-Type: text/plain; charset=" + charset + "\r\n";
    }

    @Override
    protected long contentLength() {
        return value.length;
    }

    @Override
    protected void writeContent(OutputStream out) throws IOException {
        out.write(value);
    }
}
