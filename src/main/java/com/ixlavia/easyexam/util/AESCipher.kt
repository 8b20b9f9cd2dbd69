package com.ixlavia.easyexam.util

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

object AESCipher {

    /**
     * AES/ECB/PKCS5Padding, Base64 out on one line. The key's UTF-8 bytes are zero-padded (or cut)
     * to 16 bytes, so a key of any length gives an AES-128 key.
     */
    fun encryptData(data: String, key: String): String {
        val keySpec = SecretKeySpec(key.toByteArray().copyOf(16), "AES")
        val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, keySpec)
        return Base64.encodeToString(cipher.doFinal(data.toByteArray()), Base64.NO_WRAP)
    }
}
