/*
 * Installs a downloaded sticker pack. unZip extracts the zip into a folder, then
 * parseStickerConfigXml reads the id and name from the root element of "system.conf". It records
 * an ExpressionBar through the DAO and reports to the listener. Errors in IO, in parsing or from
 * the DAO end in onFailed, and success ends in onCommlpete(true, id). Everything runs on the
 * calling thread.
 */
package com.zendania.util;

import com.zendania.dataprovider.storage.db.dao.DaoFactory;
import com.zendania.dataprovider.storage.db.dao.ExpressionBarDao;
import com.zendania.uicompoent.component.ExpressionBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class StickerUtil {
    private static StickerUtil util;

    private StickerUtil() {
    }

    /**
     * Lazily creates the single instance without locking.
     */
    public static final StickerUtil getProcessStickerZipUtil() {
	if (util == null) {
	    util = new StickerUtil();
	}
	return util;
    }

    public void unZip(String zipFileName, String outputDirectory, StickerDownLoadCompleteListener listener) {
	int readLen = -1;
	byte[] buf = new byte[1024];
	ZipEntry z = null;
	ZipInputStream zip = null;
	FileOutputStream out = null;
	File file = null;
	try {
	    zip = new ZipInputStream(new FileInputStream(zipFileName));
	    File folderFile = new File(outputDirectory);
	    // mkdir creates only the last folder level, so the parent of outputDirectory must already
	    // exist.
	    if (!folderFile.exists()) {
		folderFile.mkdir();
	    }
	    // 解压的条目不能落在输出目录之外
	    String basePath = folderFile.getCanonicalPath() + File.separator;
	    while ((z = zip.getNextEntry()) != null) {
		String name = z.getName();
		// 判断是否有子目录
		if (z.isDirectory()) {
		    // Directory entry names end in "/", which is stripped, e.g. "emoji/" becomes "emoji".
		    name = name.substring(0, name.length() - 1);
		    folderFile = new File(outputDirectory + File.separator + name);
		    // basePath ends in the separator, so a sibling folder like "out2" does not pass as
		    // being inside "out"; such entries, and ones like "../x.png", are skipped silently.
		    if (!folderFile.getCanonicalPath().startsWith(basePath)) {
			continue;
		    }
		    folderFile.mkdir();
		} else {
		    file = new File(outputDirectory + File.separator + name);
		    if (!file.getCanonicalPath().startsWith(basePath)) {
			continue;
		    }
		    // Parent folders are not created for file entries; if an entry's directory has not
		    // come earlier, createNewFile throws IOException and the whole install reports
		    // onFailed.
		    file.createNewFile();
		    out = new FileOutputStream(file);
		    // read returns -1 at the end of the current entry, not of the whole archive.
		    while ((readLen = zip.read(buf)) != -1) {
			out.write(buf, 0, readLen);
			out.flush();
		    }
		    out.close();
		}
	    }

	    // The icon is taken to be "icon.png" at the folder root; only its path is stored and its
	    // existence is not checked.
	    parseStickerConfigXml(outputDirectory + File.separator + "icon.png", outputDirectory, listener);
	} catch (FileNotFoundException e) {
	    if (listener != null) {
		listener.onFailed();
	    }
	    e.printStackTrace();
	} catch (IOException e) {
	    if (listener != null) {
		listener.onFailed();
	    }
	    e.printStackTrace();
	} finally {
	    if (zip != null) {
		try {
		    // deleteOnExit removes the downloaded zip only when the VM exits, and only if the
		    // stream was opened.
		    file = new File(zipFileName);
		    if (file.exists()) {
			file.deleteOnExit();
		    }
		    zip.close();
		} catch (IOException e) {
		    e.printStackTrace();
		}
	    }
	}
    }

    private void parseStickerConfigXml(String iconPath, String fileFolderPath, StickerDownLoadCompleteListener listener) {
	InputStream in = null;
	String name = "";
	String id = "";
	try {
	    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	    // 不解析外部实体
	    factory.setExpandEntityReferences(false);
	    // A parser that lacks these features throws ParserConfigurationException, which is ignored
	    // so parsing still proceeds.
	    try {
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    } catch (ParserConfigurationException ignored) {
	    }
	    DocumentBuilder builder = factory.newDocumentBuilder();
	    File file = new File(fileFolderPath + File.separator + "system.conf");
	    in = new FileInputStream(file);
	    Document doc = builder.parse(in);
	    Element root = doc.getDocumentElement();
	    // Per DOM, a missing attribute comes back as an empty string, which is then stored as is.
	    id = root.getAttribute("id");
	    name = root.getAttribute("name");
	} catch (ParserConfigurationException e) {
	    if (listener != null) {
		listener.onFailed();
	    }
	    e.printStackTrace();
	    return;
	} catch (SAXException e) {
	    if (listener != null) {
		listener.onFailed();
	    }
	    e.printStackTrace();
	    return;
	} catch (IOException e) {
	    if (listener != null) {
		listener.onFailed();
	    }
	    e.printStackTrace();
	    return;
	} finally {
	    if (in != null) {
		try {
		    in.close();
		} catch (IOException e) {
		    e.printStackTrace();
		}
	    }
	}

	// Reached only after a successful parse, because every catch above returns.
	ExpressionBar exprssionBar = new ExpressionBar();
	exprssionBar.setType(ExpressionBar.TYPE_STICKER);
	exprssionBar.setLocal(false);
	exprssionBar.setDownload(true);
	exprssionBar.setFree(true);
	exprssionBar.setIcon(iconPath);
	exprssionBar.setId(id);
	exprssionBar.setName(name);
	exprssionBar.setFileName(fileFolderPath);
	ExpressionBarDao stickerDao = DaoFactory.getExpressionBarDao();
	// The DAO result alone decides which callback fires, so a false result yields onFailed even
	// though the files are already extracted.
	boolean reslut = stickerDao.addSticker(exprssionBar);
	if (listener != null) {
	    if (reslut) {
		listener.onCommlpete(reslut, id);
	    } else {
		listener.onFailed();
	    }
	}
    }

    public interface StickerDownLoadCompleteListener {
	public void onCommlpete(boolean reslut, String stickerId);

	public void onFailed();
    }
}
