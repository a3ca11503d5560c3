/*
 * Collects named string parameters in a map sorted by key and renders them as a JSON object. It
 * also provides hex-encoded hashing and a DES step that derives the bizId for upload query
 * strings. getBizId depends on ConvertTo32BitSHA1, which chains DecryptStr and SHA1, and its
 * result goes through bytes2Hex. The global header string comes from the Global_Api singleton.
 */
package com.evmeza.mayiyihuo.util.myyh_sign;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.json.JSONObject;

public final class ParameterUtils
{
    /**
     * Keys are compared by their String form, so the map iterates in lexicographic order and
     * dataToJsonParams output is the same whatever the insertion order.
     */
    TreeMap<String, String> paramsMap = new TreeMap(new Comparator()
    {
        public int compare(Object first, Object second)
        {
            if (first != null && second != null)
            {
                return String.valueOf(first).compareTo(String.valueOf(second));
            }
            else
            {
                return 0;
            }
        }
    });

    private void addParam(String name, String value)
    {

        // A name whose stored value is not judged null by StringUtils.isNull is rejected with an
        // exception rather than overwritten.
        if (!StringUtils.isNull(paramsMap.get(name)))
        {
            throw new IllegalArgumentException("该参数名{ " + name + " }不可重复添加.");
        }
        else
        {
            paramsMap.put(name, value);
        }
    }

    public String dataToJsonParams()
    {

        StringBuilder members = new StringBuilder();
        for (Map.Entry<String, String> entry : paramsMap.entrySet())
        {
            // Each key and value is escaped and quoted, so a=1 and b=2 give "a":"1","b":"2", and
            // the trailing comma is removed below.
            members.append(String.format("%s:%s,", JSONObject.quote(String.valueOf(entry.getKey())), JSONObject.quote(String.valueOf(entry.getValue()))));
        }
        if (members.length() == 0)
        {
            return "{}";
        }
        else
        {
            return "{" + members.substring(0, members.length() - 1) + "}";
        }
    }

    public void addStringParam(String name, String value)
    {

        addParam(name, value);
    }

    public void addStringParam(String name, int value)
    {

        addParam(name, String.valueOf(value));
    }

    public static String Encrypt(String text, String algorithm)

    {
        byte bytes[] = text.getBytes();

        String digestName = algorithm;
        if (algorithm == null)

            digestName = "";


        // A null or an empty algorithm name both select SHA-256; an unknown name leads to null
        // being returned.
        if (digestName.equals(""))
        {
            digestName = "SHA-256";
        }
        try
        {
            MessageDigest messageDigest = MessageDigest.getInstance(digestName);
            messageDigest.update(bytes);

            return bytes2Hex(messageDigest.digest());
        }
        catch (NoSuchAlgorithmException e)
        {
        }


        return null;
    }

    public static String bytes2Hex(byte bytes[])
    {
        String hex = "";
        for (int i = 0; i < bytes.length; i++)
        {

            // Masking with 0xff turns negative bytes into 0–255, and single digits get a leading
            // zero, so byte -1 gives "FF" and 10 gives "0A".
            String digits = Integer.toHexString(bytes[i] & 0xff);

            if (digits.length() == 1)

            {

                hex = hex + "0";
            }

            hex = hex + digits;
        }
        return hex.toUpperCase();
    }

    public TreeMap<String, String> getParamsMap()
    {

        return paramsMap;
    }

    public String DecryptStr(String text)
    {

        int length = text.length();

        byte shifted[] = new byte[length];
        for (int k = 0; k <= text.length() - 1; k++)
        {

            int code = text.charAt(k);

            // Each character is lowered by one code point and truncated to a byte, then the loop
            // below reverses the order; input "dcb" gives "cba" and then "abc".
            shifted[k] = (byte) (code - 1);
        }

        String reversed = "";

        int j = length - 1;

        for (; j >= 0; j--)
        {

            reversed = reversed + (char) shifted[j];
        }

        return reversed;
    }

    public String SHA1(String text)
    {

        try
        {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
            messageDigest.update(text.getBytes());
            return bytes2Hex(messageDigest.digest());
        }


        catch (NoSuchAlgorithmException e)
        {

        }
        // Unlike Encrypt, a missing algorithm yields an empty string rather than null.
        return "";
    }

    public String getGloabParams()
    {
        return Global_Api.getInstance().toApiString();
    }

    public String getBizId(String text)
    {

        try
        {
            // DES needs an 8-byte key, so the first 8 hex characters of the derived SHA-1 are
            // used, and the same bytes also serve as the CBC IV.
            byte key[] = ConvertTo32BitSHA1("YOUR_BIZ_ID_KEY").substring(0, 8).getBytes();
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");
            DESKeySpec desKeySpec = new DESKeySpec(key);
            IvParameterSpec ivParameterSpec = new IvParameterSpec(key);
            cipher.init(Cipher.ENCRYPT_MODE, secretKeyFactory.generateSecret(desKeySpec), ivParameterSpec);
            return bytes2Hex(cipher.doFinal(text.getBytes("UTF-8"))).toUpperCase();
        }

        catch (Exception e)
        {
            // Any failure in key setup or encryption yields an empty bizId rather than an
            // exception.
            return "";
        }
    }

    public String ConvertTo32BitSHA1(String text)
    {

        return SHA1(DecryptStr(text));
    }

    public String getUploadParams(String action, String encode, String bizType, String createThmImg)
    {

        // The bizId encrypts the bizType with "#0" appended, so bizType "img" encrypts the text
        // "img#0".
        return String.format("action=%s&encode=%s&bizType=%s&bizId=%s&createThmImg=%s",
                action, encode, bizType, getBizId(bizType + "#" + 0), createThmImg);
    }
}
