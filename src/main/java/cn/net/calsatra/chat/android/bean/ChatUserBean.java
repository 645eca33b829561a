/*
 * Local user account row in table user, keyed by the auto-increment user_id, holding the wallet
 * address, name, key pair and detail text.
 */
package cn.net.calsatra.chat.android.bean;

import com.calsatra.base.bean.JsonBean;
import com.calsatra.sql.SQLDB;
import com.calsatra.sql.SQLField;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

@SQLDB(KEY = "user_id",TABLE = "user")
@Getter
@Setter
@Accessors(chain = true)
public class ChatUserBean extends JsonBean {

    @SQLField(PRIMARY_KEY = true, AUTOINCREMENT = true, AUTOINCREMENT_value = "AUTOINCREMENT")
    private Integer user_id;

    @SQLField(DATA_TYPE = "varchar(150)")
    private String user_address;//对应钱包地址

    @SQLField(DATA_TYPE = "varchar(150)")
    private String user_name;//用户名

    @SQLField(DATA_TYPE = "varchar(150)")
    private String user_private;//用户钱包私钥

    @SQLField(DATA_TYPE = "varchar(150)")
    private String user_public;//用户钱包公钥

    /**
     * Limited to 150 characters, like every other text column except user_detail, which is TEXT.
     */
    @SQLField(DATA_TYPE = "varchar(150)")
    private String user_password_check;

    @SQLField(DATA_TYPE = "TEXT")
    private String user_detail;//用户详细信息

    //用户创建时间
    @SQLField(NULL = false, DEFAULT_text = "CURRENT_TIMESTAMP", DEFAULT = true)
    private Date user_create_time;

}
