/*
 * Maps a row of the file table and provides static helpers that store, locate, name and export
 * file content addressed by a Base58 id. The helpers that query fetch the shared Sql component
 * from DataSave.context on first use, then look rows up by file_hash rather than by the key. When
 * a row's file_url is set, it takes precedence over the computed local path. Local copies live
 * under getFilesDir()/file/<first hex digit of the decoded id>/<id>, and getTempFile builds the
 * same layout under the cache dir. saveFile writes content and records its path; saveExternal
 * later moves that copy into the external Downloads folder and reports the new path through a
 * per-thread value.
 */
package cn.net.calsatra.chat.android.bean;

import android.os.Environment;

import cn.hutool.core.codec.Base58;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.io.file.FileNameUtil;
import cn.hutool.core.util.HexUtil;
import cn.hutool.core.util.NumberUtil;
import cn.net.calsatra.chat.android.dao.Sql;

import com.calsatra.base.bean.JsonBean;
import com.calsatra.base.client.net.bagsend.BagSend;
import com.calsatra.base.client.net.classutil.DataSave;
import com.calsatra.sql.SQLDB;
import com.calsatra.sql.SQLField;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;

/**
 * Each SQLField below is a column of the given DATA_TYPE; file_id is the key, but every static
 * lookup here matches on file_hash instead.
 */
@SQLDB(KEY = "file_id", TABLE = "file")
public class FileBean extends JsonBean {
    //这个用法很厉害，能读取内部属性，虽然不是很安全，但是能用（滑稽）
    private static Field http_server;
    /**
     * Per-thread result of saveExternal: it is cleared when that method starts and set only when
     * it returns true, so read it with getFilePath on the same thread right after the call.
     */
    static ThreadLocal<String> filePath = new ThreadLocal<>();
    /**
     * Generated by the database; the beans built in this class leave it unset and match rows on
     * file_hash.
     */
    @SQLField(AUTOINCREMENT = true, PRIMARY_KEY = true,AUTOINCREMENT_value = "AUTOINCREMENT")
    private Integer file_id;
    /**
     * The Base58 id passed to every static helper; it also names the local copy on disk.
     */
    @SQLField(DATA_TYPE = "varchar(70)")
    private String file_hash;
    /**
     * The name given to saveFile; saveExternal keeps only its last path segment.
     */
    @SQLField(DATA_TYPE = "varchar(256)")
    private String file_name;
    @SQLField(DATA_TYPE = "varchar(70)")
    private String room_address;
    @SQLField(DATA_TYPE = "varchar(70)")
    private String user_address;
    @SQLField(DATA_TYPE = "varchar(70)")
    private String file_sign;
    /**
     * Absolute path of the current copy: saveFile sets it to the internal bucket path and
     * saveExternal to the Downloads path; isFile, read and saveFile rely on it before checking the
     * computed location.
     */
    @SQLField(DATA_TYPE = "varchar(512)")
    private String file_url;

    /**
     * Raw content held in memory only; toBytes appends it after the text and leaves this field
     * null.
     */
    private transient byte[] file;

    public FileBean setFile_hash(String file_hash) {
        this.file_hash = file_hash;
        return this;
    }

    public FileBean setFile_id(Integer file_id) {
        this.file_id = file_id;
        return this;
    }

    public FileBean setFile_name(String file_name) {
        this.file_name = file_name;
        return this;
    }

    public FileBean setFile_sign(String file_sign) {
        this.file_sign = file_sign;
        return this;
    }

    public FileBean setFile_url(String file_url) {
        this.file_url = file_url;
        return this;
    }

    public FileBean setRoom_address(String room_address) {
        this.room_address = room_address;
        return this;
    }

    public FileBean setUser_address(String user_address) {
        this.user_address = user_address;
        return this;
    }

    public Integer getFile_id() {
        return file_id;
    }

    public String getFile_hash() {
        return file_hash;
    }

    public String getFile_name() {
        return file_name;
    }

    public String getRoom_address() {
        return room_address;
    }

    public String getFile_sign() {
        return file_sign;
    }

    public String getUser_address() {
        return user_address;
    }

    public String getFile_url() {
        return file_url;
    }

    public FileBean setFile(byte[] file) {
        this.file = file;
        return this;
    }

    public byte[] getFile() {
        return file;
    }

    /**
     * Writes a length prefix from NumberUtil.toBytes of toString()'s character count, then
     * toString()'s bytes in the default charset, then the raw content. The field is cleared before
     * both toString() calls and is not restored. If the content is null, write throws, the catch
     * prints the trace and null is returned.
     */
    public byte[] toBytes() {
        try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) {
            byte[] file = this.file;
            this.file = null;
            outputStream.write(NumberUtil.toBytes(this.toString().length()));
            outputStream.write(this.toString().getBytes());
            outputStream.write(file);
            return outputStream.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 是文件，也就是保存在本地
     */
    public static boolean isFile(String fileId) {
        // A row whose file_url is set counts as present without checking that the path exists.
        if (sql == null) {
            sql = DataSave.context.getBean(Sql.class);
        }
        FileBean fileBean = sql.select(new FileBean().setFile_hash(fileId));
        if (fileBean != null && fileBean.getFile_url() != null) {
            return true;
        }

        // Fallback to the bucket layout: an id decoding to bytes 0x3f… gives hex "3f…", bucket
        // '3', path file/3/<id>. Both mkdir calls run even for a lookup, so bucket folders get
        // created. An id that decodes to no bytes makes charAt(0) throw.
        byte[] decode = Base58.decode(fileId);
        char c = HexUtil.encodeHexStr(decode).charAt(0);
        File littleFile = new File(DataSave.app.getFilesDir(), "file");
        littleFile.mkdir();
        littleFile = new File(littleFile, c + "");
        littleFile.mkdir();
        File file = new File(littleFile, fileId);
        if (file.exists())
            return true;
        return false;
    }

    /**
     * Returns where the content should be, not whether it exists: the stored file_url if set,
     * otherwise the internal bucket path, which may not exist yet.
     */
    public static String read(String fileId) {
        if (sql == null) {
            sql = DataSave.context.getBean(Sql.class);
        }
        FileBean fileBean = sql.select(new FileBean().setFile_hash(fileId));
        if (fileBean != null && fileBean.getFile_url() != null) {
            return fileBean.getFile_url();
        }

        byte[] decode = Base58.decode(fileId);
        char c = HexUtil.encodeHexStr(decode).charAt(0);
        File littleFile = new File(DataSave.app.getFilesDir(), "file");
        littleFile.mkdir();
        littleFile = new File(littleFile, c + "");
        littleFile.mkdir();
        File file = new File(littleFile, fileId);
        return file.getAbsolutePath();
    }

    /**
     * Reads BagSend's private http_server field by reflection, caching the Field in a static after
     * the first lookup, and appends "/file"; any exception returns null.
     */
    public static String readUrl(BagSend bagSend) {
        try {
            if (http_server == null) {
                http_server = BagSend.class.getDeclaredField("http_server");
                http_server.setAccessible(true);
            }
            return (String) http_server.get(bagSend) + "/file";
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Builds the same bucket layout as read, but under getCacheDir() and with no database lookup;
     * it only builds the path and writes nothing.
     */
    public static String getTempFile(String fileId) {
        byte[] decode = Base58.decode(fileId);
        char c = HexUtil.encodeHexStr(decode).charAt(0);
        File littleFile = new File(DataSave.app.getCacheDir(), "file");
        littleFile.mkdir();
        littleFile = new File(littleFile, c + "");
        littleFile.mkdir();
        File file = new File(littleFile, fileId);
        return file.getAbsolutePath();
    }

    /**
     * Shared Sql component, set on first use by each helper that queries.
     */
    private static Sql sql;

    public static String getFilePath() {
        return filePath.get();
    }

    /**
     * Returns false when there is no row or the path from read does not exist; on true, both the
     * row and filePath hold the new Downloads path.
     */
    public static boolean saveExternal(String fileId) {
        filePath.remove();
        if (sql == null) {
            sql = DataSave.context.getBean(Sql.class);
        }
        FileBean fileBean = sql.select(new FileBean().setFile_hash(fileId));
        if (fileBean == null)
            return false;
        File filesDir = DataSave.app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        String path = read(fileId);
        File file = new File(path);
        if (file.exists()) {
            String file_name = fileBean.getFile_name();
            // getName keeps only the last segment, so "a/b.txt" becomes "b.txt" and the target is
            // a direct child of filesDir. An empty name, ".", ".." or a null name all become the
            // fixed fallback name.
            if (file_name != null)
                file_name = new File(file_name).getName();
            if (file_name == null || file_name.isEmpty() || file_name.equals(".") || file_name.equals(".."))
                file_name = "未知文件";

            File path2 = new File(filesDir, file_name);
            // The file has already been exported to this exact path, so it is reported without
            // moving or renaming it.
            if (path2.getAbsolutePath().equals(fileBean.getFile_url())) {
                filePath.set(path2.getAbsolutePath());
                return true;
            }
            // Collision counter: with "a.txt" taken, the loop tries "a(0).txt", then "a(1).txt",
            // and so on until it finds a name that is not an existing file.
            int i = 0;
            if (path2.isFile()) {
                while (path2.isFile()) {
                    String name = FileNameUtil.mainName(file_name);
                    String suffix = FileNameUtil.extName(file_name);
                    path2 = new File(filesDir, name + "(" + i + ")." + suffix);
                    i++;
                }
            }
            // The row is updated right after the move so that read and isFile return the new
            // location.
            FileUtil.move(file, path2, true);
            fileBean.setFile_url(path2.getAbsolutePath());
            sql.updata(fileBean);
            filePath.set(path2.getAbsolutePath());
            return true;
        }
        return false;
    }

    /**
     * Returns the stored name for this id, or null when there is no row.
     */
    public static String getFileName(String key) {
        if (sql == null) {
            sql = DataSave.context.getBean(Sql.class);
        }

        FileBean fileBean = sql.select(new FileBean().setFile_hash(key));
        if (fileBean != null) {
            return fileBean.getFile_name();
        }
        return null;
    }

    /**
     * Stores content for fileId, creating the row if needed; a null id or null content returns
     * with nothing changed.
     */
    public static void saveFile(String fileId, byte[] file,String file_name) {
        if (fileId == null || file == null)
            return;
        if (sql == null) {
            sql = DataSave.context.getBean(Sql.class);
        }
        FileBean fileBean = sql.select(new FileBean().setFile_hash(fileId));
        if (fileBean == null) {
            FileBean fileBean1 = new FileBean().setFile_hash(fileId).setFile_name(file_name);
            // The bean returned by save is the one updated below, so the new row gets its url.
            fileBean = sql.save(fileBean1);
        }else{
            // On an existing row the name is always replaced; if its url already points at a file,
            // only the name is saved and no bytes are written.
            fileBean.setFile_name(file_name);
            String file_url = fileBean.getFile_url();

            if (file_url != null && FileUtil.isFile(file_url)){
                sql.updata(fileBean);
                return;
            }
        }

        byte[] decode = Base58.decode(fileId);
        char c = HexUtil.encodeHexStr(decode).charAt(0);
        File littleFile = new File(DataSave.app.getFilesDir(), "file");
        littleFile.mkdir();
        littleFile = new File(littleFile, c + "");
        littleFile.mkdir();
        File file1 = new File(littleFile, fileId);
        // An existing file at the bucket path is kept as it is, so content already on disk for
        // this id is not rewritten.
        if (!file1.exists()){
            FileUtil.writeBytes(file, file1);
        }
        fileBean.setFile_url(file1.getAbsolutePath());
        sql.updata(fileBean);
    }
}
