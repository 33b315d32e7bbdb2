package org.zenvovio.sigaocan;

// 與 c11menu 相同的詩歌頁面
public class c12menu extends c11menu {
}
