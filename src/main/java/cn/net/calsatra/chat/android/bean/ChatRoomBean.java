/*
 * Chat room row in table chat_room, keyed by the auto-increment chat_room_id. When an insert
 * leaves them out, the database fills type and status with 0 and the creation time with
 * CURRENT_TIMESTAMP.
 */
package cn.net.calsatra.chat.android.bean;

import com.calsatra.base.bean.JsonBean;
import com.calsatra.sql.SQLDB;
import com.calsatra.sql.SQLField;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

@SQLDB(KEY = "chat_room_id",TABLE = "chat_room")
@Getter
@Setter
@Accessors(chain = true)
public class ChatRoomBean extends JsonBean {

    @SQLField(PRIMARY_KEY = true, AUTOINCREMENT = true, AUTOINCREMENT_value = "AUTOINCREMENT")
    private Integer chat_room_id;

    //聊天室创建者or操作者
    @SQLField(NULL = false, DATA_TYPE = "varchar(70)")
    private String chat_room_user;

    //聊天室对应的地址
    @SQLField(NULL = false, DATA_TYPE = "varchar(70)")
    private String chat_room_address;

    //聊天室地址的Hash
    @SQLField(DATA_TYPE = "varchar(70)")
    private String chat_room_hash;

    //聊天室名称
    @SQLField(NULL = false, DATA_TYPE = "varchar(70)")
    private String chat_room_name;

    //聊天室详情
    @SQLField(DATA_TYPE = "varchar(256)")
    private String chat_room_detail;

    /**
     * Room type values run from 0 to 2, and 0 is also the column default.
     */
    public static final Integer chat_room_type_0=0;
    public static final Integer chat_room_type_1=1;
    public static final Integer chat_room_type_2=2;
    //聊天室类型
    @SQLField(NULL = false, DEFAULT_text = "0", DEFAULT = true)
    private Integer chat_room_type;

    /**
     * Status values reuse the type constants, so status 0 equals type 0 and status 1 equals type
     * 1; a new room starts at status 0 by the column default.
     */
    public static final Integer chat_room_status_0=ChatRoomBean.chat_room_type_0;
    public static final Integer chat_room_status_1=ChatRoomBean.chat_room_type_1;
    //聊天室审批状态
    @SQLField(NULL = false, DEFAULT_text = "0", DEFAULT = true)
    private Integer chat_room_status;

    //聊天室创建时间
    @SQLField(NULL = false, DEFAULT_text = "CURRENT_TIMESTAMP", DEFAULT = true)
    private Date chat_room_create_time;

    //聊天室加入密码
    @SQLField(DATA_TYPE = "varchar(70)")
    private String chat_room_pwd;

    //聊天室删除时间
    @SQLField
    private Date chat_room_delete_time;

}
