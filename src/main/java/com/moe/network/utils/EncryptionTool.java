package com.moe.network.utils;

public class EncryptionTool
{

    /**
     * 加密.
     * @param content 内容
     * @return byte[]
     */
    public static byte[] encrypt(byte[] content)
    {
        return content;
    }

    /**
     * 解密.
     * @param cipherText 内容
     * @return byte[]
     */
    public static byte[] decrypt(byte[] cipherText)
    {

        return cipherText;
    }

}
