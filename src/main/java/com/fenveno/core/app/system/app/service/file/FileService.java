package com.fenveno.core.app.system.app.service.file;

import com.jfinal.kit.Ret;

import java.io.File;

import org.springframework.web.multipart.MultipartFile;

/**
 * 文件上传抽象 接口
 */
public interface FileService {

    //接收web上传的文件
    Ret onUpload(MultipartFile file);

    //使用java 上传文件
    public Ret upload(File file);

    //删除文件
    public Ret remove(String path);

}
