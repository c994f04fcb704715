package com.obronix.common.newimcomponent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.obronix.common.newimcomponent.api.flutter.NwFlutterContentWrapper;
import com.obronix.common.newimcomponent.api.model.NWChatMessageEntity;
import com.obronix.common.newimcomponent.api.model.NWConversationEntity;
import com.obronix.common.newimcomponent.net.model.BaseMessageContent;
import com.obronix.common.newimcomponent.net.model.NWAtContent;
import com.obronix.common.newimcomponent.net.model.NWImageContent;
import com.obronix.common.newimcomponent.net.model.NWVoiceContent;
import com.obronix.common.newimcomponent.repositry.BizContentTypeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A message's content is parsed by its type: the SDK's types, a type registered for Flutter, and an unknown type.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentTypeTest {

    private static NWChatMessageEntity<?> parse(int type, String content) {
        return NWChatMessageEntity.fromJson("{\"msg_id\":1,\"type\":" + type + ",\"content\":" + content + "}", NWChatMessageEntity.class);
    }

    @Test
    public void parsesTheContentOfEachType() {
        NWImageContent image = (NWImageContent) parse(2, "{\"content\":\"http://i\",\"width\":4,\"height\":3}").content;
        assertEquals(4, image.width);
        NWAtContent at = (NWAtContent) parse(35, "{\"content\":\"@b\",\"type\":1,\"users\":[{\"uid\":2,\"nick\":\"b\"}]}").content;
        assertEquals(2, at.users.get(0).uid);
        assertSame(BaseMessageContent.class, parse(99, "{\"content\":\"new kind\"}").content.getClass());
        NWConversationEntity<?, ?> conversation = NWConversationEntity.fromJson(
                "{\"target_id\":2,\"last_msg_type\":3,\"last_msg_content\":{\"content\":\"v\",\"duration\":1.5}}", NWConversationEntity.class);
        assertEquals(1.5, ((NWVoiceContent) conversation.lasMsgContent).duration, 0);
    }

    @Test
    public void aTypeRegisteredForFlutterKeepsItsFieldsInAMap() {
        BizContentTypeManager.getInstance().register(40, NwFlutterContentWrapper.class);
        BaseMessageContent content = parse(40, "{\"content\":\"gift\",\"real_data_content_only_for_flutter\":{\"gift\":\"rose\"}}").content;
        assertTrue(content instanceof NwFlutterContentWrapper);
        assertEquals("rose", ((NwFlutterContentWrapper) content).realDataContent.get("gift"));
        assertEquals("gift", content.content);
    }
}
