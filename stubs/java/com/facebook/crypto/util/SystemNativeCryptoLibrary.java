// Small stand-in for the outside encryption library com.facebook.crypto (util.SystemNativeCryptoLibrary),
// written from this project's callers. The original loads native code; this stand-in's Crypto uses
// javax.crypto, so there is nothing to load and the class only has to exist.
package com.facebook.crypto.util;

public class SystemNativeCryptoLibrary {
}
