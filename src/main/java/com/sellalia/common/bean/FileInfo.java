package com.sellalia.common.bean;

/**
 * 公告附件 (file name and type)
 */
public class FileInfo {

    public String fileName;
    public int fileType;
}
