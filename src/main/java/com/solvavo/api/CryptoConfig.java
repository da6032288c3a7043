package com.solvavo.api;

/** Whether the app asked for the crypto library (UseCryptoLibrary in application.properties). */
public final class CryptoConfig {
	public static boolean useCryptoLibrary;
}
