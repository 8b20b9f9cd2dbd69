package com.ixlavia.easyexam.util

import android.util.Base64
import java.security.KeyFactory
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher

object RSAUtils {

    /**
     * Encrypts data with an RSA public key given as Base64 X.509 (RSA/ECB/PKCS1Padding) and
     * returns the cipher text as Base64 on one line. A null data is encrypted as empty text.
     */
    fun encrypt(publicKey: String, data: String?): String {
        val keySpec = X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))
        val key = KeyFactory.getInstance("RSA").generatePublic(keySpec)
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
        cipher.init(Cipher.ENCRYPT_MODE, key)
        return Base64.encodeToString(cipher.doFinal((data ?: "").toByteArray()), Base64.NO_WRAP)
    }
}
