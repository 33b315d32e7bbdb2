package org.zenvovio.sigaocan;

// 更多應用：只有標題列的空白頁面
public class D04moreapps extends E01menu {
}
