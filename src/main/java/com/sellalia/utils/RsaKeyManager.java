package com.sellalia.utils;

import android.util.Base64;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.Cipher;

/**
 * Single shared holder of this side's RSA key pair. Both keys stay null until generateKeyPair has
 * run.
 */
public class RsaKeyManager {
	private static final String TAG = RsaKeyManager.class.getSimpleName();
	private static RsaKeyManager instance = null;
	private RSAPrivateKey privateKey; // 自己的私钥
	private RSAPublicKey publicKey; // 自己的公钥

	private RsaKeyManager() {
	}

	public static RsaKeyManager getInstance() {
		if (instance == null) {
			instance = new RsaKeyManager();
		}
		return instance;
	}

	public RSAPrivateKey getPrivateKey() {
		return privateKey;
	}

	private String toBase64(byte[] encoded) {
		return Base64.encodeToString(encoded, Base64.NO_WRAP);
	}

	/**
	 * Requires generateKeyPair to have run first, because publicKey is null until then. NO_WRAP
	 * keeps the Base64 on one line.
	 */
	public String getPublicKeyString() {// 获取Base64长字符串公钥
		String publicBaeString = toBase64(publicKey.getEncoded());
		LogUtils.info(TAG, "publickey--->" + publicBaeString);
		return publicBaeString;
	}

	/**
	 * Each call replaces both keys, so a public key handed out earlier no longer matches
	 * getPrivateKey. If RSA is unavailable, the previous keys are kept.
	 */
	public void generateKeyPair() {
		KeyPairGenerator keyGen = null; // 密钥对生成器
		try {
			// Initializing KeyPairGenerator with some RSA algorithm.
			keyGen = KeyPairGenerator.getInstance("RSA");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		if (keyGen != null) {
			// 2048=number of bits in the key
			keyGen.initialize(2048);
			// 生成一对密钥，通常情况下密钥存储在系统密钥库（如：keystore），但是这里没有这样做
			KeyPair keyPair = keyGen.generateKeyPair();
			this.privateKey = (RSAPrivateKey) keyPair.getPrivate(); // 获取私钥
			this.publicKey = (RSAPublicKey) keyPair.getPublic(); // 获取公钥
		}
	}
	

	/**
	 * content is the Base64 of a single PKCS#1 v1.5 block: 256 bytes for the 2048-bit key. A null
	 * key or any failure returns "", which looks the same as an empty plaintext.
	 */
	public String decrypt(RSAPrivateKey privateKey, String content) {
		if (privateKey == null) {
			return "";
		}
		LogUtils.info(TAG, "start decrypt");
		String ret = "";
		try {
			Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, privateKey);
			// The plaintext bytes are turned into text with the platform default charset.
			ret = new String(cipher.doFinal(Base64.decode(content.getBytes(), Base64.DEFAULT)));
		} catch (Exception e) {
			LogUtils.error(TAG, e.toString());
		}

		return ret;
	}
}
