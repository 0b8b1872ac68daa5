/*
 * Wraps an existing file handle so that reading it yields decrypted content. Both read() and
 * readBytes() load the whole stored file into memory and pass it with the key and iv to
 * CryptoUtil.separateDecrypt. They return the result as an in-memory stream or as a byte array.
 * Nothing is cached, so each read decrypts the file again.
 */
package com.tallerex.kasukabecity.framework.loaders;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.StreamUtils;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.logic.CryptoUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

class CryptoFileHandle2 extends FileHandle {

  private final byte[] key;
  private final byte[] iv;

  public CryptoFileHandle2(FileHandle handle, byte[] key, byte[] iv) {
    super(handle.file(), handle.type());
    this.key = key;
    this.iv = iv;
  }

  @Override
  public InputStream read() {
    InputStream in;
    try {
      in = super.read();

      // 128 * 1024 is only the initial buffer estimate, so larger files are still read in full.
      byte[] cryptoBytes = StreamUtils.copyStreamToByteArray(in, 128 * 1024);
      StreamUtils.closeQuietly(in);
      long start = System.currentTimeMillis();
      byte[] decryptoBytes = CryptoUtil.separateDecrypt(cryptoBytes, key, iv, CryptoUtil.SEPARATE_SIZE);
      Logger.debug("decrypto time : " + (System.currentTimeMillis() - start) + "ms");

      in = new ByteArrayInputStream(decryptoBytes);
    } catch (IOException e) {
      // The exception is rethrown unchecked because FileHandle.read() declares no IOException.
      throw new RuntimeException(e);
    }
    return in;
  }

  @Override
  public byte[] readBytes() {
    try {
      InputStream in = super.read();
      byte[] cryptoBytes = StreamUtils.copyStreamToByteArray(in, 128 * 1024);
      StreamUtils.closeQuietly(in);
      long start = System.currentTimeMillis();
      byte[] decryptoBytes = CryptoUtil.separateDecrypt(cryptoBytes, key, iv, CryptoUtil.SEPARATE_SIZE);
      Logger.debug("decrypto time : " + (System.currentTimeMillis() - start) + "ms");
      return decryptoBytes;
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }
}
