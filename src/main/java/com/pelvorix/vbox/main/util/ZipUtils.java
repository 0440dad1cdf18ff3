package com.pelvorix.vbox.main.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {
    private static final int BUFFER_SIZE = 16 * 1024;

    /**
     * 压缩给定的文件列表到指定的压缩文件
     *
     * @param fileList 要压缩的文件列表
     * @param zipFile  压缩后的 zip 文件
     * @throws IOException 如果发生 I/O 错误
     */
    public static void zipFiles(List<File> fileList, File zipFile) throws IOException {

        ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile), BUFFER_SIZE));


        for (File file : fileList) {

            addFileToZip(file, out, file.getName());
        }
        out.close();
    }

    /**
     * 将文件添加到 zip 输出流中
     *
     * @param file 文件
     * @param out  zip 输出流
     * @param name 条目名称
     * @throws IOException 如果发生 I/O 错误
     */
    private static void addFileToZip(File file, ZipOutputStream out, String name) throws IOException {
        if (!file.exists()) {
            return;
        }
        if (file.isFile()) {
            byte[] data = new byte[BUFFER_SIZE];
            int count;
            BufferedInputStream in = new BufferedInputStream(new FileInputStream(file), BUFFER_SIZE);
            out.putNextEntry(new ZipEntry(name));

            while ((count = in.read(data)) != -1) {
                out.write(data, 0, count);
            }
            in.close();
            out.flush();
            out.closeEntry();
        }

    }

}
