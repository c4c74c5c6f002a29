/*
 * Derives a 64-bit id for the device and turns any value into a reversible 16-byte token, printed
 * as 32 hex digits. init must run first: it reads the Android secure id, or hashes build fields
 * when that id is missing, unparsable or zero, and it derives two static masks from the id. The
 * long constructor splits a value into two masked halves, scatters their bits with a fixed
 * permutation and checks that unmaskValue gets the value back. The String constructor parses such
 * a token, and unmaskValue undoes the permutation, returning the value or null when the halves
 * disagree.
 */
package com.cyveria.game;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.math.BigInteger;

public class DeviceToken {
	
	/**
	 * Set once by init; the static getters and the long constructor throw until then, and later
	 * init calls return at once.
	 */
	private static boolean initialized;
	private static long deviceId;
	private static boolean usedFallbackId;
	/**
	 * Both masks come from the device id, so a token only decodes to its value when the masks come
	 * from the same id.
	 */
	private static long maskLow;
	private static long maskHigh;
	
	private byte[] keyBytes;
	
	public static void init(Context context) {
		if (initialized) {
			return;
			}
		
		deviceId = readDeviceId(context);
		
		maskLow = deviceId;
		maskLow ^= 0x266E8C6BE3AC682CL;
		
		// Rotates the id left by 17 bits, so the second mask differs from the first even though
		// both start from the same id.
		maskHigh = (deviceId << 17) | (deviceId >>> 47);
		maskHigh ^= 0x60151DDA2B7A8B33L;
		
		initialized = true;
		}
	
	public static long getDeviceId() {
		if (!initialized) {
			throw new RuntimeException("must call init first");
			}
		
		return deviceId;
		}
	
	public static boolean isFallbackId() {
		if (!initialized) {
			throw new RuntimeException("must call init first");
			}
		
		return usedFallbackId;
		}
	
	private static long readDeviceId(Context context) {
		String deviceIdStr = Settings.Secure.getString(context.getContentResolver(), "android_id");
		
		long id;
		try {
			// Parsed as hexadecimal, and longValue keeps only the low 64 bits. Null, non-hex text
			// or a zero result all end in the catch and use the fallback.
			BigInteger bigId = new BigInteger(deviceIdStr, 16);
			id = bigId.longValue();
			if (id == 0) {
				throw new RuntimeException();
				}
			
			usedFallbackId = false;
			}
		catch (Throwable t) {
			id = buildFallbackId(context);
			usedFallbackId = true;
			}
		
		return id;
		}
	
	private static long buildFallbackId(Context context) {
		// Try to build up something unique
		
		StringBuilder builder = new StringBuilder();
		
		builder.append(Build.BOARD);
		builder.append(" | ");
		builder.append(Build.BRAND);
		builder.append(" | ");
		builder.append(Build.DEVICE);
		builder.append(" | ");
		builder.append(Build.MODEL);
		builder.append(" | ");
		builder.append(Build.PRODUCT);
		
		String str = builder.toString();
		int len = str.length();
		// The halves are hashed separately so the two 32-bit hashes fill 64 bits; with an odd
		// length the second half gets the extra character.
		int split = len / 2;
		
		String str0 = str.substring(0, split);
		String str1 = str.substring(split, len);
		
		long h0 = hashString(str0);
		long h1 = hashString(str1);
		
		long id = h0 << 32;
		// Masking h1 stops its sign extension from overwriting the upper 32 bits, which hold h0.
		id |= (h1 & 0xFFFFFFFFL);
		
		return id;
		}
	
	// 32-bit FNV-1a hash
	private static int hashString(String str) {
		int hash;
		// A null or empty string hashes to 0 rather than to the FNV starting value.
		if ((str == null) || (str.length() == 0)) {
			hash = 0;
			}
		else {
			hash = 0x811C9DC5;
			
			for (int i = 0; i < str.length(); i++) {
				hash ^= str.charAt(i);
				hash *= 0x01000193;
				}
			}
		
		return hash;
		}
	
	public DeviceToken(long deviceId) {
		if (!initialized) {
			throw new RuntimeException("must call init first");
			}
		
		long key0 = deviceId ^ maskLow;
		// key1 is deviceId ^ maskLow ^ maskHigh, so key0 == key1 ^ maskHigh is the relation
		// unmaskValue tests.
		long key1 = key0 ^ maskHigh;
		
		byte[] unpermuted = new byte[16];
		
		writeLong(key0, unpermuted, 0);
		writeLong(key1, unpermuted, 8);
		
		keyBytes = new byte[16];
		
		permute(unpermuted, keyBytes);
		
		// verify
		
		Long check = unmaskValue();
		// Round-trips through unpermute and readLong, so any mismatch between permute and
		// unpermute, or between writeLong and readLong, shows up at construction.
		if ((check == null) || (check.longValue() != deviceId)) {
			throw new RuntimeException("verify failed");
			}
		}
	
	public DeviceToken(String keyHex) {
		keyBytes = new byte[16];
		
		// Reads 32 hex digits in pairs and ignores any text after them. A short string or a
		// non-hex pair throws inside the loop, and the catch zeroes all 16 bytes and stops.
		for (int i = 0; i < 16; i++) {
			try {
				String byteString = keyHex.substring(2*i, 2*i + 2);
				keyBytes[i] = (byte) Integer.parseInt(byteString, 16);
				}
			catch (Throwable t) {
				for (i = 0; i < 16; i++) {
					keyBytes[i] = 0;
					}
				
				break;
				}
			}
		}
	
	public Long unmaskValue() {
		byte[] unpermuted = new byte[16];
		unpermute(keyBytes, unpermuted);
		
		long key0 = readLong(unpermuted, 0);
		long key1 = readLong(unpermuted, 8);
		
		// A mismatch means the token was not made with the current masks, so null is returned
		// instead of a wrong value.
		boolean match = key0 == (key1 ^ maskHigh);
		
		return match ? new Long(key0 ^ maskLow) : null;
		}
	
	public String toString() {
		StringBuilder builder = new StringBuilder(32);
		
		for (int i = 0; i < 16; i++) {
			// The byte is sign-extended, but the 0x0F masks keep only its low 8 bits, so byte -1
			// prints as ff.
			int byteVal = keyBytes[i];
			int nibble0 = (byteVal >> 4) & 0x0F;
			int nibble1 = byteVal & 0x0F;
			
			builder.append(Character.forDigit(nibble0, 0x10));
			builder.append(Character.forDigit(nibble1, 0x10));
			}
		
		return builder.toString();
		}
	
	private void writeLong(long l, byte[] bytes, int offset) {
		// Big-endian order: the most significant byte goes to the lowest offset.
		for (int i = 7; i >= 0; i--) {
			bytes[offset++] = (byte) ((l >>> (8 * i)) & 0xFF);
			}
		}
	
	private long readLong(byte[] bytes, int offset) {
		long l = 0;
		
		for (int i = 7; i >= 0; i--) {
			// Masking with 0xFF stops negative bytes from sign-extending into higher bits.
			long byteLong = bytes[offset++] & 0xFF;
			l |= (byteLong << (8 * i));
			}
		
		return l;
		}
	
	// Moves bit i of the input to bit permutation[i] of the output
	private void permute(byte[] in, byte[] out) {
		int mapped;
		
		for (int i = 0; i < 16; i++) {
			out[i] = 0;
			}
		
		// Bits are numbered from the least significant bit of byte 0 upward, so bit i lives in
		// byte i>>3 at position i&7. Results are OR-ed into a zeroed array, which requires each
		// input bit to map to a distinct output position.
		for (int i = 0; i < 128; i++) {
			mapped = permutation[i];
			int inByte = in[i >> 3];
			int inBit = (inByte >> (i & 7)) & 1;
			
			if (inBit == 1) {
				int outByteIndex = mapped >> 3;
				out[outByteIndex] |= (1 << (mapped & 7));
				}
			}
		}
	
	// Inverse of permute: moves bit permutation[i] of the input back to bit i
	private void unpermute(byte[] in, byte[] out) {
		int mapped;
		
		for (int i = 0; i < 16; i++) {
			out[i] = 0;
			}
		
		// Reads each bit from where permute put it and writes it back to position i, so unpermute
		// undoes permute.
		for (int i = 0; i < 128; i++) {
			mapped = permutation[i];
			int inByte = in[mapped >> 3];
			
			int inBit = (inByte >> (mapped & 7)) & 1;
			if (inBit == 1) {
				int outByteIndex = i >> 3;
				out[outByteIndex] |= (1 << (i & 7));
				}
			}
		}
	
	/**
	 * Entry i is the output bit position for input bit i; every value lies in 0 to 127, so it fits
	 * in a signed byte.
	 */
	private static final byte[] permutation = new byte[] {
		21, 89, 39, 107, 106, 69, 22, 16,
		79, 65, 23, 73, 118, 104, 8, 63,
		54, 67, 29, 125, 60, 52, 43, 51,
		70, 19, 103, 71, 50, 55, 84, 85,
		81, 93, 127, 86, 30, 31, 58, 17,
		27, 15, 113, 47, 116, 9, 94, 20,
		18, 110, 25, 88, 111, 68, 26, 96,
		0, 45, 91, 78, 92, 112, 90, 40,
		74, 56, 53, 124, 114, 77, 49, 64,
		66, 3, 83, 11, 35, 117, 44, 34,
		75, 122, 24, 32, 105, 42, 80, 4,
		10, 59, 6, 101, 102, 95, 98, 5,
		7, 109, 87, 82, 72, 13, 115, 126,
		121, 108, 33, 100, 97, 48, 61, 12,
		36, 1, 14, 120, 99, 41, 119, 37,
		28, 57, 123, 62, 46, 38, 76, 2
		};
	}
