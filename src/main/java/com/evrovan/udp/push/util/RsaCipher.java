/*
 * RSA helpers using PKCS#1 v1.5 padding. encryptWithPublicKey splits the input into blocks,
 * encrypts each, and joins their ByteUtil encodings with "|"; decryptWithPrivateKey splits on "|"
 * and concatenates the decrypted blocks. decryptWithPublicKey handles a single block with no
 * splitting. The encryption block size comes from the length of chunkSeed rather than from the key
 * passed in. Errors are printed and turn into null, empty or partial results instead of
 * exceptions.
 */
package com.evrovan.udp.push.util;

import java.nio.ByteBuffer;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RsaCipher {

	//密钥配置
	public static final String ALGORITHM = "RSA";
	public static byte[] keyBytes = null;
	/**
	 * PushSdkUtil.getReceiverPackages passes these bytes as the public key, and encryptBlocks
	 * derives its plaintext block size from their length.
	 */
	public static byte[] chunkSeed = ByteUtil.decode("");
	public static final String SEPARATOR = "|";
	
	/**
	 * @brief RSA公钥加密
	 * @param input 待加密的字节
	 * @param key X509编码的公钥
	 * @return 分块加密并编码后以"|"分隔的字符串，失败时返回null
	 **/
	public static String encryptWithPublicKey(byte[] input, byte[] key) {
		//对公钥string的处理
		if (input == null || input.length == 0 || key == null) {
			// Empty input is refused here, so encryptBlocks always gets at least one byte.
			return null;
		}
		
		PublicKey publicKey;
		String encrpytedString = null;
		try {
			//创建工厂类
			KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);
			//解析公钥
			X509EncodedKeySpec keySpec = new X509EncodedKeySpec(key);
			publicKey = keyFactory.generatePublic(keySpec);
	    	//公钥加密
			Cipher  cipher;
			// With PKCS#1 padding a single doFinal accepts at most the key size minus 11 bytes,
			// which is why longer input is split by encryptBlocks.
			cipher = Cipher.getInstance(ALGORITHM + "/None/PKCS1Padding");
	    	cipher.init(Cipher.ENCRYPT_MODE, publicKey);
	    	encrpytedString = encryptBlocks(cipher, input);
		}catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}catch (InvalidKeyException e) {
			e.printStackTrace();
		}catch (InvalidKeySpecException e) {
			e.printStackTrace();
		}catch (NoSuchPaddingException e) {
			e.printStackTrace();
		}
		return encrpytedString;
	}
	
	private static String encryptBlocks(Cipher cipher, byte[] input) {
		int total = input.length;
		// The block size is two thirds of chunkSeed's length; a 162-byte key gives div 108, and
		// mod counts whole blocks. For 250 input bytes, mod is 2: blocks 0 and 1 take 108 bytes
		// each and the last takes 250 - 216 = 34.
		int div = (chunkSeed.length * 2) / 3;
		int mod = total / div;
		
		byte[] buffer = null;
		byte[] temp = null;
		String encryptedBlock = "";
		
		int blockIndex = 0;
		int blockLen = div;
		try {
			// Input shorter than one block is encrypted whole and returned with no separator.
			if (total < blockLen) {
				//不超长直接加密
				return ByteUtil.encode(cipher.doFinal(input));
			}
			
			while (blockIndex <= mod) {
				if (blockIndex == mod) {
					blockLen = total - div * mod;
					// When the input is an exact multiple of div, e.g. 216 bytes, the last pass is
					// empty, so the trailing separator is cut and the full blocks are returned.
					if (blockLen == 0) {
						return encryptedBlock.substring(0, encryptedBlock.length() - 1);
					}
				}
			
				//进行分块加密，并将加密的结果编码
				temp = new byte[blockLen];
				for (int j = 0; j < blockLen; j++) {
					temp[j] = input[blockIndex * div + j];
				}
				
				buffer = cipher.doFinal(temp);
				encryptedBlock += ByteUtil.encode(buffer) + SEPARATOR;
				blockIndex++;
			}
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		}
		
		// On a cipher error the blocks finished so far are still returned, joined and without the
		// trailing separator.
		return encryptedBlock.equals("") ? "" : encryptedBlock.substring(0, encryptedBlock.length() - 1);
	}
	
	/**
	 * @brief RSA私钥解密
	 * @param input	需要解密的以"|"分隔的字符串
	 * @param key PKCS8编码的私钥
	 * @return 解密后的字符串，失败时返回null或空字符串
	 **/
	public static String decryptWithPrivateKey(String input, byte[] key) {
		if (input == null || key == null) {
			return null;
		}

		PrivateKey privateKey;
		String decrpytedString = null;
		
		try {
			//创建工厂类
			PKCS8EncodedKeySpec pkcs8EncodedKeySpec = new PKCS8EncodedKeySpec(key);
			KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);
	    
			privateKey = keyFactory.generatePrivate(pkcs8EncodedKeySpec);
			
			//私钥解密
			Cipher cipher = null;
			cipher = Cipher.getInstance(ALGORITHM + "/None/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, privateKey);

			//解密分段加密的字符串
			decrpytedString = decryptBlocks(cipher, input);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		}
		return decrpytedString;
	}
	
	private static String decryptBlocks(Cipher cipher, String input) {
		String decrypted = "";
		// The separator is escaped because split takes a regex, and an unescaped | would match the
		// empty string.
		String[] inputBlocks = input.split("\\" + SEPARATOR);
		byte[] planText = null;
		// A block's plain text is shorter than its encoded cipher text, so the input's length holds them all.
		ByteBuffer output = ByteBuffer.allocate(input.length());
	
		int i = 0;
		int totalLens = 0;
		try {
			// Each block is decoded and decrypted on its own and appended in order; any failure
			// discards them all and leaves the empty string.
			for (i = 0; i < inputBlocks.length; i++) {
				planText = cipher.doFinal(ByteUtil.decode(inputBlocks[i]));
				totalLens += planText.length;
				output.put(planText);
			}

			output.position(0);
			byte[] decodeBuffer = new byte[totalLens];
			output.get(decodeBuffer, 0, totalLens);
			// The platform default charset is used here, matching the plain getBytes() on the
			// encrypting side in getReceiverPackages.
			decrypted = decrypted + new String(decodeBuffer);
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		}
		
		return decrypted;
	}
	/**
	 * @brief RSA公钥解密
	 * @param input 需要解密的字节
	 * @param key X509编码的公钥
	 * @return 解密后的字节，失败时返回null
	 **/ 
	public static byte[] decryptWithPublicKey(byte[] input, byte[] key) {
		if (input == null || key == null) {
			return null;
		}

		byte[] decrpytedMessage = null;
		try {
			KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);
			//解析公钥
			X509EncodedKeySpec keySpec = new X509EncodedKeySpec(key);
			PublicKey publicKey = keyFactory.generatePublic(keySpec);
    	
			//公钥解密
			Cipher cipher;
		
			cipher = Cipher.getInstance(ALGORITHM + "/None/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, publicKey);
			// Only one RSA block is decrypted; a "|"-joined string from encryptWithPublicKey has
			// to go through decryptWithPrivateKey instead.
			decrpytedMessage = cipher.doFinal(input);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		}
	
		return decrpytedMessage;
	}

}
