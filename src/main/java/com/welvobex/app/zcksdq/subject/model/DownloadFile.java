/*
 * Holds one FTP file queued for download, with its local target, progress and state, and turns
 * these into a title and state string map for display. toMap reads whatever progress and state
 * were last written, so callers update those fields as the transfer runs.
 */
package com.welvobex.app.zcksdq.subject.model;

import android.support.annotation.NonNull;

import custom.utils.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.net.ftp.FTPFile;

/**
 * 下载文件
 */
public class DownloadFile {

    public String ftpPath;
    public FTPFile ftpFile;
    public File localFile;
    /**
     * Shown as-is with a percent sign in the DOWNLOAD state, so it is meant to hold a percentage:
     * 42 shows as 42%.
     */
    public long progress = 0; // 进度值
    public State state = State.WAITING;

    public DownloadFile(String ftpPath, @NonNull FTPFile ftpFile, @NonNull File localFile) {
        this.ftpPath = ftpPath;
        this.ftpFile = ftpFile;
        this.localFile = localFile;
    }

    public Map<String, String> toMap() {
        Map<String, String> map = new HashMap<>();

        // 文件名
        switch (FileUtils.getFileExtensionName(ftpFile.getName())) {
            // The extension of the remote name picks the title: db gets a fixed question-bank
            // label, zip gets a resource label with ftpPath in brackets, and any other extension
            // gets the plain file name.
            case "db":
                map.put("title", "练习题库");
                break;
            case "zip":
                map.put("title", "资源文件[" + ftpPath + "]");
                break;
            default:
                map.put("title", ftpFile.getName());
                break;
        }

        // 状态
        switch (state) {
            case WAITING:
                map.put("state", "等待中");
                break;
            case DOWNLOAD:
                map.put("state", progress + "%");
                break;
            case COMPLETE:
                map.put("state", "已完成");
                break;
            case ERROR:
                map.put("state", "失败");
                break;
        }

        return map;
    }

    public enum State {
        WAITING, DOWNLOAD, COMPLETE, ERROR;
    }
}
