/*
 * Passes KTXTextureData a wrapper file handle that reports the file name without the
 * CryptoTextureLoader2.SUFFIX ending and reads bytes through the wrapped handle. The superclass
 * therefore chooses between gzip and plain data by the inner extension, and it receives whatever
 * the wrapped handle's read returns.
 */
package com.tallerex.kasukabecity.framework.loaders;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.glutils.KTXTextureData;

import java.io.InputStream;

/**
 * KTX texture data read from a decrypting ".ktx.dat2" or ".zktx.dat2" file. The name without the
 * dat2 suffix tells KTXTextureData whether the data is gzipped (".zktx").
 */
public class KTXDatTextureData extends KTXTextureData {

  public KTXDatTextureData(FileHandle file, boolean genMipMaps) {
    super(new DatFileHandle(file), genMipMaps);
  }

  private static class DatFileHandle extends FileHandle {

    private final FileHandle handle;

    DatFileHandle(FileHandle handle) {
      // Uses the same file and type, so the path and existence checks follow the original file.
      super(handle.file(), handle.type());
      this.handle = handle;
    }

    @Override
    public String name() {
      // A name ending in SUFFIX loses that ending; any other name is returned unchanged.
      String name = handle.name();
      return name.endsWith(CryptoTextureLoader2.SUFFIX)
          ? name.substring(0, name.length() - CryptoTextureLoader2.SUFFIX.length()) : name;
    }

    @Override
    public InputStream read() {
      // Delegates so that the wrapped handle's own read logic runs instead of plain file access.
      return handle.read();
    }

    @Override
    public byte[] readBytes() {
      return handle.readBytes();
    }
  }
}
