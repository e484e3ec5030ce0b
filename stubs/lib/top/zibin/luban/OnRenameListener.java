package top.zibin.luban;

/**
 * Stand-in for Luban's rename listener: gives the output file name for a source path.
 */
public interface OnRenameListener {

    String rename(String filePath);
}
