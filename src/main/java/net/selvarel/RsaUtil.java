package net.selvarel;

import java.io.UnsupportedEncodingException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaUtil {

    public static String rotatedKey(String oldKey, byte[] content){
     String   newKey = "";
        try {
            newKey = new String(oldKey.getBytes("UTF-8"));
            boolean oddNumber;

            oddNumber = false;
            newKey = rotateLetters(newKey, oddNumber);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return newKey;
    }


    public static String rotateLetters(String pwd ,boolean save){
        int numOfExtraArrayElement = 0;

        int strLength = pwd.length();
        String rotatedString = "";

        char[] charArrayArrayWithPadLength = new char[strLength + numOfExtraArrayElement];
        char[] charArrayArrayWithoutPad = pwd.toCharArray();

        int z = 0;
        while( z < strLength  ) {
            char oldChar = charArrayArrayWithoutPad[z];
            char newChar = rotateChar(oldChar, save);
            charArrayArrayWithPadLength[z + numOfExtraArrayElement] = newChar;
            z++;
        }
        rotatedString = String.valueOf(charArrayArrayWithPadLength).substring(numOfExtraArrayElement, (strLength + numOfExtraArrayElement));

        return rotatedString;
    }


    // Shifts ASCII letters by ten places, forward when save is set and backward otherwise.
    public static char rotateChar(char oldChar, boolean save){
        final int ROTATE_FACTOR = 10;
        int rotatedDistance = save ? ROTATE_FACTOR : -ROTATE_FACTOR;
        final int NUMBER_OF_PERMITTED_LETTERS = 26;
    final char FIRST_LOWERCASE_LETTER = 'a';
     final   char LAST_LOWERCASE_LETTER = 'z';

         final char FIRST_UPPERCASE_LETTER = 'A';
    final    char LAST_UPPERCASE_LETTER = 'Z';
        char newChar;
        int letterIndex;
        int rotatedLetterIndex;
        char rotatedLetter;

        if(oldChar >= FIRST_LOWERCASE_LETTER && oldChar <= LAST_LOWERCASE_LETTER){
            letterIndex = oldChar - FIRST_LOWERCASE_LETTER;
            rotatedLetterIndex = (letterIndex + rotatedDistance + NUMBER_OF_PERMITTED_LETTERS) % NUMBER_OF_PERMITTED_LETTERS;
            rotatedLetter = (char) ( rotatedLetterIndex + FIRST_LOWERCASE_LETTER);
            newChar = rotatedLetter;
        }else if (oldChar >= FIRST_UPPERCASE_LETTER && oldChar <= LAST_UPPERCASE_LETTER) {
            letterIndex = oldChar - FIRST_UPPERCASE_LETTER;
            rotatedLetterIndex = (letterIndex + rotatedDistance + NUMBER_OF_PERMITTED_LETTERS)  % NUMBER_OF_PERMITTED_LETTERS;
            rotatedLetter = (char) (rotatedLetterIndex +  FIRST_UPPERCASE_LETTER);
            newChar = rotatedLetter;
        }else{
            newChar = oldChar;
        }

        return newChar;
    }



    public static byte[] rsaEncrypt(byte[] plainText, PublicKey publicKey) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            return cipher.doFinal(plainText);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }


    public static PublicKey parsePublicKey(String publicKeyString) throws Exception {
        PublicKey key = null;
        try {
            byte[] buffer = android.util.Base64.decode(publicKeyString, 0);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(buffer);
            key = keyFactory.generatePublic(keySpec);
        } catch (NoSuchAlgorithmException e) {
            throw new Exception("无此算法");
        } catch (InvalidKeySpecException e) {
            throw new Exception("公钥非法");
        } catch (NullPointerException e) {
            throw new Exception("公钥数据为空");
        }
        return key;
    }
}
