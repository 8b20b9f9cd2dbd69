// Stand-in for the Decoder.BASE64Encoder class: Base64 (standard alphabet, padded) broken into
// lines of 76 characters.
package Decoder;

import android.util.Base64;

public class BASE64Encoder {

    public String encode(byte[] data) {
        String text = Base64.encodeToString(data, Base64.DEFAULT);
        return text.endsWith("\n") ? text.substring(0, text.length() - 1) : text;
    }
}
