/*
 * Writes an uploaded multipart file into a local directory under its own file name and returns the
 * resulting File. A null or empty upload raises MessageException before anything is written; an
 * IOException while writing becomes an ErrorMessageException.
 */
package com.fenveno.core.app.system.utils;

import cn.hutool.core.io.FileUtil;

import com.jfinal.kit.StrKit;
import com.fenveno.core.app.system.app.exception.ErrorMessageException;
import com.fenveno.core.app.system.app.exception.MessageException;

import java.io.File;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.multipart.MultipartFile;

/**
 * 1、使用时机 ： 要上传文件
 * 2、你准备在哪里使用 ： Controller、其他地方
 * 3、你的任务是 ： 调用 saveFile(file,savePath) 即可
 */
public class UploadUtils {
	private static final Logger log = LoggerFactory.getLogger(UploadUtils.class);

	public static File saveFile(MultipartFile file, String savePath) {
		try {
			if (file == null) {
				log.debug("[UPLOAD]file not found");
				throw new MessageException("file not found");
			}
			if (file.isEmpty()) {
				log.debug("[UPLOAD]file empty");
				throw new MessageException("file empty");
			}

			// 文件名（去掉客户端传来的路径部分）
			String fileName = FileUtil.getName(file.getOriginalFilename());

			String fileNameSuffix = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf(".")) : "";


			// With a blank savePath the system temporary directory is used; otherwise savePath as
			// given.
			String filePath = FileUtil.getTmpDirPath();
			if (!StrKit.isBlank(savePath)) {
				filePath = savePath;
			}
			// Only the base name is kept, so an upload named dir/a.png lands directly in the
			// target directory as a.png.
			String path = new File(filePath, fileName).getPath();

			log.debug("[UPLOAD][PATH]"+path);

			//新建一个文件
			File dest = new File(path);
			//判断路径是否存在，如果不存在就创建一个
			if (!dest.getParentFile().exists()) {
				dest.getParentFile().mkdirs();
			}

			//将上传过来的文件写到本地
			file.transferTo(dest.getAbsoluteFile());
			return dest;
		} catch (IOException e) {
			log.warn("[UPLOAD]file error", e);
			throw new ErrorMessageException("upload file fail",e);
		}
	}
}
