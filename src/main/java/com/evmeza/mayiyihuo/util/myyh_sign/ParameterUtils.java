package com.evmeza.mayiyihuo.util.myyh_sign;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.json.JSONObject;

public final class ParameterUtils
{
    TreeMap<String, String> paramsMap = new TreeMap(new Comparator()
    {
        public int compare(Object obj, Object obj1)
        {
            if (obj != null && obj1 != null)
            {
                return String.valueOf(obj).compareTo(String.valueOf(obj1));
            }
            else
            {
                return 0;
            }
        }
    });

    private void addParam(String s, String s1)
    {

        if (!StringUtils.isNull(paramsMap.get(s)))
        {
            throw new IllegalArgumentException((new StringBuilder("该参数名{ ")).append(s).append(" }不可重复添加.").toString());
        }
        else
        {
            paramsMap.put(s, s1);
        }
    }

    public String dataToJsonParams()
    {

        StringBuilder stringbuilder = new StringBuilder();
        Iterator iterator = paramsMap.entrySet().iterator();
        while (iterator.hasNext())
        {
            Map.Entry entry = (Map.Entry) iterator.next();
            stringbuilder.append(String.format("%s:%s,", new Object[]{JSONObject.quote(String.valueOf(entry.getKey())), JSONObject.quote(String.valueOf(entry.getValue()))}));
        }
        if (stringbuilder.length() == 0)
        {
            return "{}";
        }
        else
        {
            return (new StringBuilder("{")).append(stringbuilder.substring(0, -1 + stringbuilder.length())).append("}").toString();
        }
    }

    public void addStringParam(String s, String s1)
    {

        addParam(s, s1);
    }

    public void addStringParam(String s, int i)
    {

        addParam(s, String.valueOf(i));
    }

    public static String Encrypt(String s, String s1)

    {
        String s2 = null;

        byte abyte0[] = s.getBytes();

        String s3 = s1;
        if (s1 == null)

            s3 = "";


        if (s3.equals(""))
        {
            s3 = "SHA-256";
        }
        try
        {
            MessageDigest messagedigest = MessageDigest.getInstance(s3);
            messagedigest.update(abyte0);

            s2 = bytes2Hex(messagedigest.digest());
            return s2;
        }
        catch (NoSuchAlgorithmException nosuchalgorithmexception)
        {
        }


        return s2;
    }

    public static String bytes2Hex(byte abyte0[])
    {
        String s = "";
        for (int i = 0; i < abyte0.length; i++)
        {

            String s1 = Integer.toHexString(abyte0[i] & 0xff);

            if (s1.length() == 1)

            {

                s = (new StringBuilder(String.valueOf(s))).append("0").toString();
            }

            s = (new StringBuilder(String.valueOf(s))).append(s1).toString();
        }
        return s.toUpperCase();
    }

    public TreeMap<String, String> getParamsMap()
    {

        return paramsMap;
    }

    public String DecryptStr(String s)
    {

        int i = s.length();

        byte abyte0[] = new byte[i];
        for (int k = 0; k <= s.length() - 1; k++)
        {

            int i2 = s.charAt(k);

            abyte0[k] = (byte) (i2 - 1);
        }

        String s1 = "";

        int j = i - 1;

        for (; j >= 0; j--)
        {

            s1 = (new StringBuilder(String.valueOf(s1))).append((char) abyte0[j]).toString();
        }

        return s1;
    }

    public String SHA1(String s)
    {

        try
        {
            MessageDigest messagedigest = MessageDigest.getInstance("SHA-1");
            messagedigest.update(s.getBytes());
            String s1 = bytes2Hex(messagedigest.digest());

            return s1;
        }


        catch (NoSuchAlgorithmException nosuchalgorithmexception)
        {

        }
        return "";
    }

    public String getGloabParams()
    {
        return Global_Api.getInstance().toApiString();
    }

    public String getBizId(String s)
    {

        String s1 = "";
        try
        {
            byte abyte0[] = ConvertTo32BitSHA1("YOUR_BIZ_ID_KEY").substring(0, 8).getBytes();
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory secretkeyfactory = SecretKeyFactory.getInstance("DES");
            DESKeySpec deskeyspec = new DESKeySpec(abyte0);
            IvParameterSpec ivparameterspec = new IvParameterSpec(abyte0);
            cipher.init(1, secretkeyfactory.generateSecret(deskeyspec), ivparameterspec);
            s1 = bytes2Hex(cipher.doFinal(s.getBytes("UTF-8"))).toUpperCase();
            return s1;
        }

        catch (Exception exception)
        {
            return s1;
        }
    }

    public String ConvertTo32BitSHA1(String s)
    {

        return SHA1(DecryptStr(s));
    }

    public String getUploadParams(String s, String s1, String s2, String s3)
    {

        Object aobj[] = new Object[5];
        aobj[0] = s;
        aobj[1] = s1;
        aobj[2] = s2;
        aobj[3] = getBizId((new StringBuilder(String.valueOf(s2))).append("#").append(0).toString());
        aobj[4] = s3;
        return String.format("action=%s&encode=%s&bizType=%s&bizId=%s&createThmImg=%s", aobj);
    }
}
