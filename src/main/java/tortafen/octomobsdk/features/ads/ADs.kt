package tortafen.octomobsdk.features.ads

/**
 * Advertising module; the SDK declares it but sets up no advertising.
 */
class ADs
