/* Stand-in for libaums' storage provider (com.github.mjdev.libaums.storageprovider.UsbDocumentProvider): the app only constructs it and never uses it. */
package com.github.mjdev.libaums.storageprovider;

public class UsbDocumentProvider {
}
