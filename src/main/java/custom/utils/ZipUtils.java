/*
 * Packs a file or directory tree into a ZIP archive, and extracts an archive into a directory. zip
 * writes entries through the recursive zipFileOrDirectory, which builds each entry name from its
 * parent path. unzip walks the archive's entries and checks each target path with isInsideDir
 * before creating it, rejecting any path whose canonical form lies outside the destination. Errors
 * are printed and then rethrown to the caller, and streams are closed in finally blocks.
 */
package custom.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * ZIP解压类
*/
public class ZipUtils {
	/**
	 * 压缩文件(夹)到指定位置
	 * @param sourcePath 被压缩的文件(夹)
	 * @param zipPath 压缩文件保存路径
	 * @throws IOException
	 */
	public static void zip(String sourcePath, String zipPath) throws IOException {
		ZipOutputStream zipOut = null;
		try {
			File zipFile = new File(zipPath);
			File source = new File(sourcePath);

			zipOut = new ZipOutputStream(new FileOutputStream(zipFile));

			// A single file is stored under its own name. For a directory only its children are
			// added, so src/a.txt becomes entry a.txt and src/lib/b.txt becomes lib/b.txt.
			if (source.isFile()) {
				zipFileOrDirectory(zipOut, source, "");
			} else {
				File[] currentFile = source.listFiles();
				// listFiles returns null when the path is not a readable directory, including when
				// it does not exist.
				if (currentFile == null) {
					throw new IOException("无法读取目录：" + sourcePath);
				}
				for (int i = 0; i < currentFile.length; i++) {
					zipFileOrDirectory(zipOut, currentFile[i], "");
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (null != zipOut) {
				try {
					zipOut.close();
				} catch (IOException e) {
					e.printStackTrace();
					throw e;
				}
			}
		}
	}

	/**
	 * 压缩文件和文件夹
	 * @param output 输出流
	 * @param file 源文件
	 * @param parent 基层目录
	 * @throws IOException
	 */
	private static void zipFileOrDirectory(ZipOutputStream output,File file, String parent) throws IOException {
		byte[] buffer = new byte[4096];
		FileInputStream fis = null;
		if (!file.isDirectory()) {// 文件
			try {
				fis = new FileInputStream(file);
				output.putNextEntry(new ZipEntry(parent + file.getName()));
				int length;
				while ((length = fis.read(buffer)) != -1) {
					output.write(buffer, 0, length);
				}
				output.closeEntry();
			} catch (IOException ex) {
				ex.printStackTrace();
				throw ex;
			}finally{
				if(fis != null){
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} else {// 文件夹
			File[] sFile = file.listFiles();
			if (sFile == null) {
				throw new IOException("无法读取目录：" + file.getPath());
			}
			for (int i = 0; i < sFile.length; i++) {
				// Directories get no entry of their own, so an empty directory leaves nothing in
				// the archive; a directory's name only prefixes its children's entry names, joined
				// with '/'.
				zipFileOrDirectory(output, sFile[i], parent + file.getName() + "/");
			}
		}
	}
	
	/**
	 * 解压文件到指定目录
	 * @param zipPath 压缩文件路径
	 * @param destDir 解压目录
	 * @throws IOException
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static void unzip(String zipPath,String destDir) throws IOException{
		ZipFile zip = null;
		InputStream in = null;
		FileOutputStream out = null;
		try {
			zip = new ZipFile(zipPath);
			Enumeration e = zip.entries();
			File fdir = new File(destDir);
			// destDir is created first so that its canonical path exists for comparison with every
			// entry.
			fdir.mkdirs();
			File baseDir = new File(destDir + File.separator).getCanonicalFile();
			while (e.hasMoreElements()) {
				ZipEntry entry = (ZipEntry) e.nextElement();
				String zipEntryName =entry.getName();
				
				try {
					File file;
					if(entry.isDirectory()){// 先创建目录(**/**/****/), 因为有的目录不包含文件，所以要建立相应的目录
						// 获取entry的名字
						zipEntryName = entry.getName();
						// 去除末尾的分隔符
						String temp = zipEntryName.substring(0, zipEntryName.length() - 1);
						// 替换其他的"\"
						temp = temp.replace("\\", File.separator);
						// 按照解压目标目录来创建相应的文件夹
						file = new File(destDir + File.separator + temp);
						if (!isInsideDir(baseDir, file)) {
							throw new IOException("非法的压缩条目：" + entry.getName());
						}
						// 创建此文件夹
						file.mkdirs();
						continue;
					}

					// 根据entry来创建相应的文件   
					zipEntryName = zipEntryName.replace("\\", File.separator);
					// Unlike directory entries, file entries are written under a lower-cased path,
					// so Docs/A.TXT is extracted as docs/a.txt.
					file = new File(destDir + File.separator + zipEntryName.toLowerCase());
					if (!isInsideDir(baseDir, file)) {
						throw new IOException("非法的压缩条目：" + entry.getName());
					}
					// 由于entry可能不是文件，以上的程序已经解决了，不是文件的时候，已经跳过程序变量，所以到这里的时候所有的entry都是文件
					// 检查此文件的上层目录是否存在，不存在则创建
					if (!file.getParentFile().exists()) {
						file.getParentFile().mkdirs();
					}

					// 取得与该文件输出流对应的输入流
					in = zip.getInputStream(entry);
					// 创建输出流，已存在的文件会被覆盖
					out = new FileOutputStream(file);
					// 开始写文件
					int c;
					byte[] by = new byte[1024];
					while ((c = in.read(by)) != -1) {
						out.write(by, 0, c);
					}
					out.flush();
				} catch (IOException ioe) {
					ioe.printStackTrace();
					// A failure on one entry aborts the whole extraction and leaves the files
					// already written in place; the outer catch wraps the message a second time.
					throw new IOException("解压失败："+ioe.toString());
				} finally {
					try {
						// in and out are set to null after closing, so the next entry's finally
						// block does not close them again.
						if (in != null) {
							in.close();
							in = null;
						}
					} catch (IOException ioe) {
					}
					
					try {
						if (out != null) {
							out.close();
							out = null;
						}
					} catch (IOException ioe) {
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw new IOException("解压失败："+e.toString());
		} finally {
			try {
				if(zip != null) {
					zip.close();
				}
			}catch (IOException e) {
			}
		}
	}

	/**
	 * Compares canonical paths, which resolve '..', so an entry named ../x falls outside. The
	 * separator is appended so that a shared prefix is not enough: base /data/out does not contain
	 * /data/outside/x.
	 */
	private static boolean isInsideDir(File baseDir, File file) throws IOException {
		String basePath = baseDir.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		// An entry that resolves to the base directory itself, such as ./, counts as inside.
		if (filePath.equals(basePath)) {
			return true;
		}
		if (!basePath.endsWith(File.separator)) {
			basePath += File.separator;
		}
		return filePath.startsWith(basePath);
	}
}
