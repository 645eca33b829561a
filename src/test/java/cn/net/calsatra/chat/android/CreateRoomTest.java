/*
 * Registers a user, then drives room creation: submitting with no name is refused with a toast,
 * and after "quiet" is typed and radioButton2 is chosen, R.id.dizhiedit shows an address derived
 * from the user's signature. No room row may exist until the second submit; after it, the stored
 * row must carry the shown address, type 0 and the user's address.
 */
package cn.net.calsatra.chat.android;

import android.widget.TextView;

import cn.net.calsatra.block.DRC20.Address;
import cn.net.calsatra.chat.android.bean.ChatRoomBean;
import cn.net.calsatra.chat.android.ui.activity.CreateChatActivity;
import cn.net.calsatra.chat.android.ui.util.UserUtil;

import com.calsatra.base.client.net.classutil.DataSave;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class CreateRoomTest extends Device {
    @Test
    public void roomGetsTheAddressItShowedAndIsStored() {
        register("pw");
        UserUtil user = DataSave.context.getBean(UserUtil.class);
        CreateChatActivity create = open(CreateChatActivity.class);
        click(create, R.id.in);
        assertEquals("请输入聊天室名称", toast());

        type(create, R.id.mingcheng, "quiet");
        click(create, R.id.radioButton2);
        String shown = ((TextView) create.findViewById(R.id.dizhiedit)).getText().toString();
        // The expected value is the base58 of the address taken from the signature over user
        // address, name and 0 joined as text, so user address A signs "Aquiet0".
        assertEquals(Address.fromPublicKey(user.getCredential().signMsg(user.getUser_address() + "quiet" + 0)).base58, shown);
        assertNull(App.sql.select(new ChatRoomBean()));

        click(create, R.id.in);
        await(create::isFinishing);
        ChatRoomBean room = App.sql.select(new ChatRoomBean());
        assertEquals(shown, room.getChat_room_address());
        assertEquals(Integer.valueOf(0), room.getChat_room_type());
        assertEquals(user.getUser_address(), room.getChat_room_user());
    }
}
