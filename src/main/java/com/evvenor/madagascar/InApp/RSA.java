/*
 * Encodes and decodes numbers with RSA using a fixed modulus and exponent pair; GamePurchase uses
 * it for its cash backup file.
 */
package com.evvenor.madagascar.InApp;

import java.math.BigInteger;

public class RSA 
{

	private static final BigInteger one      = new BigInteger("1");     
	static BigInteger p = new BigInteger("61");
	static BigInteger q = new BigInteger("53");
	private static BigInteger privateKey;
	private static BigInteger publicKey;
	private static BigInteger modulus;
 
	// encrypt message
	public static BigInteger encrypt(BigInteger message) 
	{
		// updatekeys runs before each operation, so the static keys are set even on first use; it
		// assigns the same constants every time.
		updatekeys();		
		return message.modPow(publicKey, modulus);
	}
 
	// decrypt message
	public static BigInteger decrypt(BigInteger encrypted) 
	{
		updatekeys();		
		// Undoes encrypt only for values smaller than modulus, because modPow reduces every result
		// modulo modulus.
		return encrypted.modPow(privateKey, modulus);
	}
		
	protected static void updatekeys()
	{
		BigInteger phi   = (p.subtract(one)).multiply(q.subtract(one));
		modulus        = new BigInteger("3233"); 
		publicKey  = new BigInteger("17");
		privateKey = new BigInteger("2753");
	}

}
