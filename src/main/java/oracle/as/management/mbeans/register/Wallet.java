package oracle.as.management.mbeans.register;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import oracle.as.util.FileUtil;

/**
 * Representation of a wallet that can be saved to a directory
 */
class Wallet {
  private byte[] ewallet;
  private byte[] cwallet;

  private String path;

  /**
   * The arrays are stored as given, not copied. A null array is skipped by save().
   */
  public Wallet(String path, byte[] ewallet, byte[] cwallet) {
    this.path = path;
    this.ewallet = ewallet;
    this.cwallet = cwallet;
  }

  public byte[] getCwallet() {
    return cwallet;
  }

  public byte[] getEwallet() {
    return ewallet;
  }

  public String getPath() {
    return path;
  }

  /**
   * Writes walletBody to path/walletName, replacing any file already there. The stream is closed
   * even if the write fails.
   */
  private void saveWallet(String walletName, byte[] walletBody) throws Exception {
    String walletFilePath = path + File.separator + walletName;

    DataOutputStream outputStream = new DataOutputStream(new FileOutputStream(walletFilePath));
    try {
      outputStream.write(walletBody, 0, walletBody.length);
      outputStream.flush();
    } finally {
      outputStream.close();
    }
  }

  /**
   * Save wallet to the file system
   * @throws Exception
   */
  public void save() throws Exception {
    // Create the directory
    ConfigUtils.createDir(path);

    // Write the ewallet to the dir
    if (ewallet != null)
      saveWallet(Constants.EWALLET_NAME, ewallet);

    // Write the cwallet to the dir
    if (cwallet != null)
      saveWallet(Constants.CWALLET_NAME, cwallet);
    // Runs only after both files are written, so the access change applies to the directory in its
    // final state.
    File dir = new File(path);
    FileUtil.setExclusiveAccess(dir, false, true);
  }
}
