package cn.lorrolor.album.cameraselect.bean;

/**
 * 相册中的一张图片；路径相同即为同一张
 */
public class Image {
    public String path;
    public boolean isChecked;

    public Image(String path) {
        this.path = path;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Image && (path == null ? ((Image) o).path == null : path.equals(((Image) o).path));
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
