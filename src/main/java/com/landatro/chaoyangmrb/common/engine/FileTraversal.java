/*
 * Plain serializable holder that Util.LocalImgFileList fills: filename is set once per folder, and
 * each image path is appended to filecontent in query order.
 */
package com.landatro.chaoyangmrb.common.engine;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 一个图片文件夹：文件夹名和其中图片的路径
 */
public class FileTraversal implements Serializable {

    public String filename;
    public List<String> filecontent = new ArrayList<>();
}
