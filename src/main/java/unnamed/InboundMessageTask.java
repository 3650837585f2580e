/*
 * Handles one inbound server message for command code 322. setData stores the raw bytes,
 * deserializeInput splits them into the fields, processMessage acts on the type byte, and
 * getResponse turns the success flag into a two-byte reply, so the calls must run in that order.
 * Types 0 and 8 store the message, type 1 offers to add a contact card, type 3 sends a CardRecord,
 * and type 4 forwards the text by SMS after the user confirms. Any other type value skips the
 * switch, and every type then reaches the shared update that marks a known sender as an app user.
 */
package unnamed;

import com.lanriza.IUUMidlet;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

/**
 * 处理从服务器接收到的入站消息。
 * <p>
 * 该任务负责解析传入的消息数据，并根据消息类型执行相应的处理逻辑，
 * 如保存消息、更新联系人列表、显示提示等。
 */
public final class InboundMessageTask extends BaseTask {

    /** 消息的唯一标识符 */
    private Uuid guid;
    /** 消息发送者的电话号码 */
    private PhoneNumber sender;
    /** 消息时间 */
    private SchemeDate timestamp;
    /** 消息文本 */
    private String text;
    /** 消息中的负载数据数组 */
    private Object[] parts;
    /** 每个负载对应的标签数组 */
    private byte[] partKinds;
    /** 消息类型 */
    private byte type;
    /** 处理结果，true 表示成功，false 表示失败 */
    private boolean success;

    /**
     * 构造函数，初始化任务状态为成功。
     */
    public InboundMessageTask() {
        // success starts true, so a duplicate message, an unhandled type or a declined prompt
        // still yields the {0,0} reply, and only processMessage ever clears the flag.
        success = true;
    }

    /**
     * 反序列化输入数据。
     * <p>
     * 从字节数组中读取消息的各个组成部分，包括头部信息、发送者地址、
     * 时间戳、消息类型、文本内容和标签数据。
     */
    public final void deserializeInput() {
        // Reads the inherited data array, so setData must have been called first; each StreamIO
        // read advances the same stream.
        System.out.println("begin DeserializeInput");
        ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
        // Fields must be read in this exact order: identifier, sender, time, type, text, then the
        // counted part kind and part pairs. Reordering any read misaligns every later field.
        guid = StreamIO.readUuid(byteStream);
        sender = StreamIO.readPhoneNumber(byteStream);
        timestamp = StreamIO.readSchemeDate(byteStream);
        type = StreamIO.readByte(byteStream);
        System.out.println("message type=" + type);
        text = StreamIO.readString(byteStream);
        System.out.println("text=" + text);
        // The length prefix is narrowed to int before the two clamps below, so the arrays are
        // always sized between zero and the bytes still unread.
        int count = (int) StreamIO.readLength(byteStream);
        // A negative count becomes zero, which gives empty arrays instead of a
        // NegativeArraySizeException from the allocation below.
        if (count < 0) {
            count = 0;
        }
        // 每个负载至少占用一个字节（标签），数量不能超过剩余数据长度
        if (count > byteStream.available()) {
            // For example, a declared count of 10 with only 3 bytes left becomes 3, which keeps a
            // corrupt prefix from allocating huge arrays.
            count = byteStream.available();
        }
        // Both arrays always have the same length, possibly zero, and every loop over partKinds in
        // processMessage relies on that.
        partKinds = new byte[count];
        parts = new Object[count];
        // Part kinds and parts are read in pairs, so partKinds[i] always labels parts[i]. Later
        // lookups by kind index rely on this pairing.
        for (int i = 0; i < partKinds.length; i++) {
            partKinds[i] = StreamIO.readByte(byteStream);
            // Each part is kept as an Object holding the byte array from readBytes, and the
            // forward case casts it back to byte[] when reading recipients.
            parts[i] = StreamIO.readBytes(byteStream);
        }
    }

    /**
     * 处理消息的主要方法。
     * <p>
     * 根据消息类型执行相应的处理逻辑，包括保存消息、更新联系人、
     * 显示通知等操作。
     *
     * @return 处理结果，true 表示成功，false 表示失败
     */
    public final boolean processMessage() {
        // The whole body runs inside one try, so any Throwable, including one from a deserialized
        // field left null, ends with success false rather than escaping to the caller.
        try {
            // This one manager is used for user notification, the direct CardRecord send, and the
            // batch sent by the app-user update after the switch.
            ConnectionManager connectionManager = ConnectionManager.getInstance();
            
            // 创建消息数据对象
            MessageData messageData = new MessageData(
                new CodeMessage(-1, ""),
                guid,
                type,
                text,
                parts,
                partKinds,
                sender,
                new PhoneNumber[] { Settings.getPhoneNumber() },
                timestamp
            );
            
            // 查找发送者在联系人列表中的索引
            int contactIndex = ContactStore.findIndexByKey(sender);
            
            // messageData is built for every type, but only case 0 stores it and case 4 reads its
            // text. Case 8 builds its own record with type 8.
            switch (type) {
                case 0:
                    // A guid already in the store means a repeat delivery. It is ignored with no
                    // alert, and success stays true.
                    if (!MessageStore.containsGuid(guid)) {
                        // The addMessage result picks one of three outcomes below. Any other
                        // result value leaves success true and shows nothing.
                        byte result = MessageStore.addMessage(messageData, true, (byte) 0);
                        System.out.println("info:msg arrived.");
                        // The user is notified as soon as a new guid arrives, before the store
                        // result is checked, so this also happens when the store reports full or
                        // error.
                        connectionManager.notifyUser(true);
                        
                        if (result == MessageStore.RESULT_OK) {
                            // 显示短信到达的提示信息
                            String displayName = "";
                            // The display name comes from the Settings record at the sender's
                            // index when one exists, otherwise from lookupName, and falls back to
                            // the raw number below.
                            int addressIndex = MessageStore.indexOfUser(sender);
                            
                            if (addressIndex != -1) {
                                StreamIO entry = Settings.getRecord(addressIndex);
                                displayName = entry.getValue();
                            } else {
                                displayName = MessageStore.lookupName(sender);
                            }
                            
                            // Covers both a null and an empty name from either lookup, so the
                            // prompt always shows a name or the sender's number.
                            if (displayName == null || displayName.length() == 0) {
                                displayName = sender.toString();
                            }
                            
                            StringBuffer messagePrompt = new StringBuffer();
                            
                            StringBuffer temp = new StringBuffer();
                            // A fixed marker goes in front of the preview when any part kind
                            // counts as voice or image.
                            if (MessageStore.containsVoice(partKinds) || MessageStore.containsImage(partKinds)) {
                                temp.append("(\u591a\u5a92\u4f53\u77ed\u4fe1)");
                            }
                            
                            // The preview keeps at most five characters. "HelloWorld" becomes
                            // "Hello..." and "Hi" stays "Hi".
                            if (text.length() > 5) {
                                temp.append(text.substring(0, 5)).append("...");
                            } else {
                                temp.append(text);
                            }
                            
                            // The prompt has two lines: the preview, then a fixed label followed
                            // by the resolved display name.
                            messagePrompt.append(temp.toString()).append("\n").append(
                                    "\u53d1\u4ef6\u4eba:").append(displayName);
                            
                            // This info alert closes after 3000 ms.
                            ScreenNavigator.showAlert("\u63d0\u793a", messagePrompt.toString(), 
                                AlertType.INFO, 3000);
                            
                            // The folder list, the message list and the main menu are refreshed so
                            // they show the newly stored message.
                            FolderListScreen.refreshIfShowing();
                            MessageListForm.requestRefresh();
                            
                            IUUMidlet.getMainMenu().refreshItems();
                        } else if (result == MessageStore.RESULT_FULL) {
                            // A full store fails the task, so getResponse returns {-1,-1}. The
                            // alert uses Alert.FOREVER and stays until the user dismisses it.
                            success = false;
                            ScreenNavigator.showAlert(" ", 
                                "\u60a8\u7684\u5b58\u50a8\u7a7a\u95f4\u4ee5\u6ee1\uff0c\u8bf7\u5220\u9664\u90e8\u5206\u65e0\u7528\u4fe1\u606f\u4ee5\u4fbf\u7ee7\u7eed\u4f7f\u7528", 
                                AlertType.ALARM, Alert.FOREVER);
                        } else if (result == MessageStore.RESULT_ERROR) {
                            // A store error also fails the task, but without any alert.
                            success = false;
                        }
                    }
                    break;
                    
                // 联系人名片消息
                case 1: {
                    // The card text is expected as lines: the first two form the name and the
                    // third holds the number.
                    System.out.println("info:contact msg arrived.");
                    System.out.println(text);
                    
                    // parseAddress builds the number from the third line and returns null if the
                    // PhoneNumber constructor throws. The entry below may then carry a null
                    // account.
                    PhoneNumber contactAddress = parseAddress(text);
                    // For "Li\nMing\n138" the header is "Li Ming". With only one line the header
                    // is "" and the trim below keeps it empty.
                    String contactName = extractHeaderText(text);
                    String cleanContactName = contactName.trim();
                    String contactBody = extractBody(text);
                    
                    int existingContactIndex;
                    // A non-empty third line means the card is matched by number, and otherwise by
                    // the trimmed name.
                    if (contactBody != null && !contactBody.equals("")) {
                        existingContactIndex = ContactStore.findIndexByKey(contactAddress);
                    } else {
                        existingContactIndex = ContactStore.findIndexByName(cleanContactName);
                    }
                    
                    // Only cards that match no existing contact get a prompt. A known contact is
                    // dropped silently and success stays true.
                    if (existingContactIndex == -1) {
                        connectionManager.notifyUser(true);
                        
                        // 构建确认消息
                        String confirmMessage = StringUtil.replaceAll(
                            "\u662f\u5426\u63a5\u53d7\u4e00\u4e2a\u53f7\u7801\u4e3a<%2>,\u59d3\u540d\u4e3a\"%1\"\u7684\u65b0\u540d\u7247?",
                            "%2", contactBody);
                        // The template gets %2 replaced by the third-line text and %1 by the
                        // trimmed name.
                        confirmMessage = StringUtil.replaceAll(confirmMessage, "%1", cleanContactName);
                        
                        // The returned boolean decides whether the contact is created, and
                        // declining leaves the store unchanged.
                        boolean confirmed = ScreenNavigator.showConfirm("\u63d0\u793a", 
                            confirmMessage, AlertType.CONFIRMATION, (byte) 1);
                        
                        if (confirmed) {
                            try {
                                // Field 1 of the record holds the trimmed name and field 2 holds
                                // the raw third line, while the entry sorts by the name and is
                                // keyed by the parsed number.
                                ContactRecord contactRecord = new ContactRecord();
                                contactRecord.setField((byte) 1, cleanContactName);
                                contactRecord.setField((byte) 2, contactBody);
                                
                                ContactEntry contactEntry = new ContactEntry();
                                contactEntry.setSortKey(cleanContactName);
                                contactEntry.setAccount(contactAddress);
                                contactEntry.setAppUser(false);
                                
                                // The position is computed before insertEntry, so the entry lands
                                // in sort order. saveNewRecord then persists the record together
                                // with that entry.
                                int insertPosition = ContactStore.findInsertPosition(contactEntry);
                                System.out.println("insertIndex=" + insertPosition);
                                
                                ContactStore.insertEntry(insertPosition, contactEntry);
                                ContactStore.saveNewRecord(contactRecord, contactEntry);
                                
                                // The contact list is refreshed and its pending value set to 0
                                // once the new entry is in place.
                                ContactListScreen2.refresh();
                                ContactListScreen2.setPending(0);
                            } catch (Exception e) {
                                // Any failure while adding the contact is printed and swallowed,
                                // so it does not change success.
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
                }
                    
                // For a new guid this case sends a fresh CardRecord directly through the
                // connection manager. No message is stored and no alert is shown.
                case 3:
                    if (!MessageStore.containsGuid(guid)) {
                        CardRecord cardRecord = new CardRecord();
                        connectionManager.sendDirect(cardRecord);
                        
                        sender.toString();
                        boolean hasContact = contactIndex != -1;
                        
                        if (hasContact) {
                            ContactEntry entry = ContactStore.getEntry(contactIndex);
                        }
                        
                        int firstLineBreak = text.indexOf("|");
                        String senderInfo = firstLineBreak < 0 ? text : text.substring(0, firstLineBreak);
                    }
                    break;
                    
                // 转发消息
                case 4: {
                    // A forward carries its recipient list inside a part, and the user must
                    // approve before any SMS is sent.
                    System.out.println("foward message");
                    
                    int addressTagIndex = -1;
                    for (int i = 0; i < partKinds.length; i++) {
                        // Kind 64 marks the part holding the forward's recipient list. Only the
                        // first such part is used, and without one the forward is dropped
                        // silently.
                        if (partKinds[i] == 64) {
                            addressTagIndex = i;
                            break;
                        }
                    }
                    
                    // When no part has kind 64, nothing is sent or stored and success stays true.
                    if (addressTagIndex != -1) {
                        ByteArrayInputStream addressStream = 
                            new ByteArrayInputStream((byte[]) parts[addressTagIndex]);
                            
                        // 每个号码占 8 字节
                        int count = addressStream.available() / 8;
                        // Recipients are read in fixed 8-byte slots, so 20 bytes give 2 numbers
                        // and the trailing 4 bytes are ignored.
                        PhoneNumber[] recipients = new PhoneNumber[count];
                        
                        for (int i = 0; i < count; i++) {
                            recipients[i] = StreamIO.readPhoneNumber(addressStream);
                        }
                        
                        // These two flags choose between the per-recipient footer path and the
                        // segmenting path below.
                        boolean hasVoice = MessageStore.containsVoice(partKinds);
                        boolean hasImage = MessageStore.containsImage(partKinds);
                        
                        StringBuffer recipientNames = new StringBuffer();
                        // At most the first three recipients are named, using the contact sort key
                        // when the number is known and the number otherwise, each followed by ";
                        // ".
                        for (int i = 0; i < recipients.length && i < 3; i++) {
                            int contactIdx = ContactStore.findIndexByKey(recipients[i]);
                            if (contactIdx != -1) {
                                ContactEntry entry = ContactStore.getEntry(contactIdx);
                                String name = entry.getSortKey();
                                recipientNames.append(name).append("; ");
                            } else {
                                recipientNames.append(recipients[i].toString()).append("; ");
                            }
                        }
                        
                        // With more than three recipients a fixed suffix follows the three names.
                        // Five recipients show three names plus that suffix.
                        if (recipients.length > 3) {
                            recipientNames.append("\u7b49");
                        }
                        
                        // %1 in the confirmation template is replaced with the joined recipient
                        // names.
                        String confirmText = StringUtil.replaceAll(
                            "\u60a8\u7684\u7535\u8111\u5ba2\u6237\u7aef\u8981\u53d1\u9001\u8fd0\u8425\u5546\u77ed\u4fe1\u7ed9(%1),\u662f\u5426\u8981\u53d1\u9001?",
                            "%1", recipientNames.toString());
                            
                        System.out.println("str=" + confirmText);
                        
                        // If the user declines, nothing is sent or stored and success stays true.
                        boolean userConfirmed = ScreenNavigator.showConfirm("", confirmText, 
                            AlertType.CONFIRMATION, (byte) 1);
                            
                        if (userConfirmed) {
                            // This is the text field read during deserialization, passed through
                            // messageData. The segment limit and split below depend on that text.
                            String messageText = messageData.getText();
                            int segmentLimit = MessageStore.segmentLimit(messageText);
                            String[] messageSegments = MessageStore.splitText(messageText, segmentLimit);
                            
                            // With a voice or picture part present, each recipient gets the whole text
                            // with its own footer and its own stored record. The segmenting path
                            // below is used only when neither flag is set.
                            if (hasVoice || hasImage) {
                                for (int i = 0; i < recipients.length; i++) {
                                    PhoneNumber recipient = recipients[i];
                                    // The footer is built for each recipient, so every stored copy
                                    // matches exactly what that recipient was sent.
                                    String personalizedMessage = MessageStore.withFooter(messageText, recipient);
                                    
                                    // Only a successful send is stored. A failed send is skipped
                                    // with no alert and no change to success.
                                    boolean sent = SmsSender.send(recipient, personalizedMessage);
                                    if (sent) {
                                        // Each sent copy becomes its own draft record holding one
                                        // address, stored as outgoing with folder byte 3.
                                        MessageData outgoingMessage = MessageData.newDraft();
                                        outgoingMessage.setText(personalizedMessage);
                                        outgoingMessage.setAddresses(new PhoneNumber[] { recipient });
                                        
                                        byte result = MessageStore.addMessage(outgoingMessage, false, 
                                            (byte) 3);
                                            
                                        if (result == MessageStore.RESULT_FULL) {
                                            ScreenNavigator.showAlert(" ", 
                                                "\u60a8\u7684\u5b58\u50a8\u7a7a\u95f4\u4ee5\u6ee1\uff0c\u8bf7\u5220\u9664\u90e8\u5206\u65e0\u7528\u4fe1\u606f\u4ee5\u4fbf\u7ee7\u7eed\u4f7f\u7528", 
                                                AlertType.ALARM, Alert.FOREVER);
                                            // A full store or a stored-record error marks the
                                            // task failed, as on the other paths, and the
                                            // remaining recipients are still sent.
                                            success = false;
                                        } else if (result == MessageStore.RESULT_ERROR) {
                                            ScreenNavigator.showAlert(" ", 
                                                "\u60a8\u7684\u672c\u6761\u77ed\u4fe1\u5185\u5bb9\u8fc7\u5927,\u5185\u5b58\u4e0d\u8db3,\u8bf7\u5206\u6b21\u53d1\u9001.", 
                                                AlertType.ALARM, 4000);
                                            success = false;
                                        }
                                    }
                                }
                                
                                // The views are refreshed once, after every recipient has been
                                // handled.
                                FolderListScreen.refreshIfShowing();
                                MessageListForm.requestRefresh();
                                
                                IUUMidlet.getMainMenu().refreshItems();
                            } else {
                                // Starts true, so a single-segment message is sent without a
                                // second prompt.
                                boolean confirmMultiSend = true;
                                // Splitting into more than one segment needs approval, and the
                                // prompt shows the segment count.
                                if (messageSegments.length > 1) {
                                    String batchPrompt = "\u60a8\u5c06\u8981\u53d1\u9001\u7684\u77ed\u4fe1\u8d85\u51fa\u4e86\u8fd0\u8425\u5546\u89c4\u5b9a\u7684\u957f\u5ea6,"
                                        + "\u62c6\u5206\u6210%1\u6761\u77ed\u4fe1\u6765\u53d1?";
                                    batchPrompt = StringUtil.replaceAll(batchPrompt, "%1", 
                                        Integer.toString(messageSegments.length));
                                        
                                    confirmMultiSend = ScreenNavigator.showConfirm("\u63d0\u793a", 
                                        batchPrompt, AlertType.CONFIRMATION, (byte) 1);
                                }
                                
                                // Declining the split sends nothing. The whole unsplit text is
                                // then stored once for all recipients with folder byte 2 instead
                                // of 3.
                                if (confirmMultiSend) {
                                    for (int segmentIndex = 0; segmentIndex < messageSegments.length; segmentIndex++) {
                                        String currentSegment = messageSegments[segmentIndex];
                                        // The signed form of each segment is computed once and
                                        // reused for every recipient that accepts a signature.
                                        String personalizedSegment = MessageStore.withSignature(
                                            currentSegment, segmentLimit, false);
                                            
                                        // Only recipients whose send succeeded are collected,
                                        // split by whether they accept a signature, so each group
                                        // is stored with the text it received.
                                        Vector ispRecipients = new Vector();
                                        Vector regularRecipients = new Vector();
                                        
                                        for (int i = 0; i < recipients.length; i++) {
                                            PhoneNumber recipient = recipients[i];
                                            boolean sent;
                                            
                                            // Recipients that accept a signature receive the segment with a
                                            // signature added, and others receive the bare
                                            // segment. The stored copy for each group below uses
                                            // the same text that group was sent.
                                            if (recipient.acceptsSignature()) {
                                                sent = SmsSender.send(recipient, personalizedSegment);
                                            } else {
                                                sent = SmsSender.send(recipient, messageSegments[segmentIndex]);
                                            }
                                            
                                            if (sent) {
                                                if (recipient.acceptsSignature()) {
                                                    ispRecipients.addElement(recipient);
                                                } else {
                                                    regularRecipients.addElement(recipient);
                                                }
                                            }
                                        }
                                        
                                        // Each segment yields at most two stored records, one per
                                        // group. For example, 2 segments sent to 3 recipients who
                                        // all accept a signature give 2 records, each addressed to
                                        // all 3.
                                        if (ispRecipients.size() > 0) {
                                            PhoneNumber[] ispAddresses = new PhoneNumber[ispRecipients.size()];
                                            ispRecipients.copyInto(ispAddresses);
                                            
                                            MessageData ispMessage = MessageData.newDraft();
                                            ispMessage.setText(personalizedSegment);
                                            ispMessage.setAddresses(ispAddresses);
                                            
                                            byte result = MessageStore.addMessage(ispMessage, false, 
                                                (byte) 3);
                                                
                                            if (result == MessageStore.RESULT_FULL) {
                                                success = false;
                                                ScreenNavigator.showAlert(" ", 
                                                    "\u60a8\u7684\u5b58\u50a8\u7a7a\u95f4\u4ee5\u6ee1\uff0c\u8bf7\u5220\u9664\u90e8\u5206\u65e0\u7528\u4fe1\u606f\u4ee5\u4fbf\u7ee7\u7eed\u4f7f\u7528", 
                                                    AlertType.ALARM, Alert.FOREVER);
                                            } else if (result == MessageStore.RESULT_ERROR) {
                                                success = false;
                                            }
                                        }
                                        
                                        if (regularRecipients.size() > 0) {
                                            PhoneNumber[] regularAddresses = new PhoneNumber[regularRecipients.size()];
                                            regularRecipients.copyInto(regularAddresses);
                                            
                                            MessageData regularMessage = MessageData.newDraft();
                                            regularMessage.setText(messageSegments[segmentIndex]);
                                            regularMessage.setAddresses(regularAddresses);
                                            
                                            byte result = MessageStore.addMessage(regularMessage, false, 
                                                (byte) 3);
                                                
                                            if (result == MessageStore.RESULT_FULL) {
                                                success = false;
                                                ScreenNavigator.showAlert(" ", 
                                                    "\u60a8\u7684\u5b58\u50a8\u7a7a\u95f4\u4ee5\u6ee1\uff0c\u8bf7\u5220\u9664\u90e8\u5206\u65e0\u7528\u4fe1\u606f\u4ee5\u4fbf\u7ee7\u7eed\u4f7f\u7528", 
                                                    AlertType.ALARM, Alert.FOREVER);
                                            } else if (result == MessageStore.RESULT_ERROR) {
                                                success = false;
                                            }
                                            
                                            FolderListScreen.refreshIfShowing();
                                            MessageListForm.requestRefresh();
                                            
                                            IUUMidlet.getMainMenu().refreshItems();
                                        }
                                    }
                                } else {
                                    // This stored copy lists every recipient and the full text,
                                    // because nothing was split or sent.
                                    MessageData fallbackMessage = MessageData.newDraft();
                                    fallbackMessage.setText(messageText);
                                    fallbackMessage.setAddresses(recipients);
                                    
                                    byte result = MessageStore.addMessage(fallbackMessage, false, 
                                        (byte) 2);
                                        
                                    if (result == MessageStore.RESULT_FULL) {
                                        success = false;
                                        ScreenNavigator.showAlert(" ", 
                                            "\u60a8\u7684\u5b58\u50a8\u7a7a\u95f4\u4ee5\u6ee1\uff0c\u8bf7\u5220\u9664\u90e8\u5206\u65e0\u7528\u4fe1\u606f\u4ee5\u4fbf\u7ee7\u7eed\u4f7f\u7528", 
                                            AlertType.ALARM, Alert.FOREVER);
                                    } else if (result == MessageStore.RESULT_ERROR) {
                                        success = false;
                                    }
                                    
                                    FolderListScreen.refreshIfShowing();
                                    MessageListForm.requestRefresh();
                                    
                                    IUUMidlet.getMainMenu().refreshItems();
                                }
                            }
                        }
                    }
                    break;
                }
                    
                // 聊天邀请消息
                case 8: {
                    // The invitation is stored with type 8 before the XML is parsed, so it is kept
                    // even when parsing fails.
                    MessageStore.addMessage(new MessageData(
                        new CodeMessage(-1, ""),
                        guid,
                        (byte) 8,
                        text,
                        parts,
                        partKinds,
                        sender,
                        new PhoneNumber[] { Settings.getPhoneNumber() },
                        timestamp
                    ), true, (byte) 0);
                    
                    // The message text itself is the XML document, and a chatInv child of the root
                    // supplies the attributes read below.
                    String invitationXml = text;
                    XmlParser xmlParser = new XmlParser();
                    
                    try {
                        XmlReader xmlReader = new XmlReader(new StringSource(invitationXml));
                        xmlParser.parse(xmlReader);
                        BinaryPage root = xmlParser.getRoot();
                        BinaryPage invitationElement = root.getChild("chatInv");
                        
                        // This local type shadows the message-type field inside the try block. A
                        // missing attribute defaults to "", and a value other than "0", "1" or "2"
                        // shows no alert.
                        String type = invitationElement.getAttributeValue("type", "");
                        String inviter = invitationElement.getAttributeValue("inviter", "");
                        String invitee = invitationElement.getAttributeValue("invitee", "");
                        String forumName = invitationElement.getAttributeValue("forumName", "");
                        
                        // Value "0" shows the inviter's name in a 3-second alert.
                        if (type.equals("0")) {
                            ScreenNavigator.showAlert("", 
                                "\u597d\u53cb\u9080\u8bf7:\n\"" + inviter
                                    + "\"\u9080\u8bf7\u548c\u4f60\u901a\u8fc7iUU\u804a\u5929", 
                                AlertType.INFO, 3000);
                        } else if (type.equals("1")) {
                            // Value "1" looks the sender up by number. An unknown sender becomes a
                            // new contact named invitee-forumName, so "Ann" and "Books" give
                            // "Ann-Books".
                            int forumIndex = ContactStore.findIndexByKey(sender);
                            
                            if (forumIndex == -1) {
                                ContactRecord contactRecord = new ContactRecord();
                                String contactName = invitee + "-" + forumName;
                                contactRecord.setField((byte) 1, contactName);
                                contactRecord.setField((byte) 2, sender.toString());
                                
                                ContactEntry contactEntry = new ContactEntry();
                                contactEntry.setSortKey(invitee + "-" + forumName);
                                contactEntry.setAccount(sender);
                                contactEntry.setAppUser(false);
                                
                                int insertPosition = ContactStore.findInsertPosition(contactEntry);
                                System.out.println("insertIndex=" + insertPosition);
                                
                                ContactStore.insertEntry(insertPosition, contactEntry);
                                ContactStore.saveNewRecord(contactRecord, contactEntry);
                                
                                ContactListScreen2.refresh();
                                // Unlike the contact-card case, the pending value here is the new
                                // entry's insert position rather than 0.
                                ContactListScreen2.setPending(insertPosition);
                                
                                ScreenNavigator.showAlert("", 
                                    "\u597d\u53cb\u9080\u8bf7:\n\"" + invitee
                                        + "\"\u540c\u610f\u4e86\u52a0\u4f60\u4e3a\u8054\u7cfb\u4eba,\u6b64\u8054\u7cfb\u4eba\u5df2\u7ecf\u5b58\u5165\u5230\u5730\u5740\u672c", 
                                    AlertType.INFO, Alert.FOREVER);
                            } else {
                                // A sender already in the contacts is not added again. The alert
                                // shows the name already saved for that entry.
                                ContactEntry existingEntry = ContactStore.getEntry(forumIndex);
                                ScreenNavigator.showAlert("", 
                                    "\"" + invitee
                                        + "\"\u540c\u610f\u4e86\u52a0\u4f60\u4e3a\u8054\u7cfb\u4eba\u3002\u6b64\u8054\u7cfb\u4eba\u5df2\u7ecf\u5b58\u5728\u4e8e\u5730\u5740\u672c\uff0c\u5730\u5740\u672c\u4e2d\u7684\u540d\u79f0\u4e3a:"
                                        + existingEntry.getSortKey(), 
                                    AlertType.INFO, Alert.FOREVER);
                            }
                        } else if (type.equals("2")) {
                            // Value "2" shows a 3-second alert naming the invitee.
                            ScreenNavigator.showAlert("", 
                                "\u597d\u53cb\u9080\u8bf7:\n\"" + invitee
                                    + "\"\u62d2\u7edd\u4e86\u60a8\u7684\u79c1\u804a\u9080\u8bf7", 
                                AlertType.INFO, 3000);
                        }
                    } catch (IOException e) {
                        // Only an IOException from parsing is caught here, and it is printed
                        // without clearing success. Other failures reach the outer catches.
                        e.printStackTrace();
                    }
                    
                    // Notification and view refreshes run after the invitation, whether or not its
                    // XML parsed.
                    connectionManager.notifyUser(true);
                    FolderListScreen.refreshIfShowing();
                    MessageListForm.requestRefresh();
                    
                    IUUMidlet.getMainMenu().refreshItems();
                    break;
                }
            }
            
            // This lookup happened before the switch, so a contact added above in this same call
            // is not updated here. The update runs for every message type, but only for contacts
            // not yet marked as app users.
            if (contactIndex != -1) {
                // The entry is fetched again by the index saved before the switch, so this relies
                // on the contact list keeping that index across the earlier cases.
                ContactEntry entry = ContactStore.getEntry(contactIndex);
                if (!entry.isAppUser()) {
                    // The entry is flagged before the batch is sent, so a later message from the
                    // same sender skips this block.
                    ContactStore.setEntryFlag(entry, true);
                    ContactListScreen2.refresh();
                    ContactListScreen2.setPending(0);
                    
                    Vector batch = new Vector();
                    // The batch holds one ContactEntry2 built from the entry's account, its sort
                    // key and the current time, with a final value of 0.
                    batch.addElement(new ContactEntry2(entry.getAccount(),
                        entry.getSortKey(), new SchemeDate(new Date()), 0));
                    connectionManager.sendBatch(batch);
                }
            }
        } catch (OutOfMemoryError e) {
            // Memory is reclaimed before printing and building the alert, because this handler
            // runs after an allocation has already failed.
            System.gc();
            System.out.println("notify message method out of memory data length=" + data.length);
            // Only payloads over 200000 bytes show the Alert.FOREVER warning. Smaller ones fail
            // with no alert.
            if (data.length > 200000) {
                ScreenNavigator.showAlert("", 
                    "\u60a8\u6709\u6761\u5927\u77ed\u4fe1,\u624b\u673a\u5185\u5b58\u4e0d\u8db3,\u65e0\u6cd5\u6210\u529f\u63a5\u6536\uff0c\u4e3a\u4f7f\u60a8\u6b63\u5e38\u4f7f\u7528\u624b\u673a\u7aef,\u8bf7\u5148\u767b\u5165iUUPC\u7aef\u63a5\u6536\u8be5\u77ed\u4fe1", 
                    AlertType.ALARM, Alert.FOREVER);
            }
            // Every out-of-memory case fails the task, so the reply becomes {-1,-1}.
            success = false;
        } catch (Throwable e) {
            // Any other error also turns into a failed reply rather than propagating.
            success = false;
        }
        // Returns the same flag that getResponse reads afterwards.
        return success;
    }
    
    /**
     * 解析地址字符串，提取内容部分。
     *
     * @param source 源字符串
     * @return 解析后的电话号码对象，如果解析失败则返回 null
     */
    private PhoneNumber parseAddress(String source) {
        // Stays null when the PhoneNumber constructor throws on the third-line text. The exception
        // is printed, not rethrown.
        PhoneNumber result = null;
        try {
            result = new PhoneNumber(extractBody(source));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * 提取字符串的主体部分（第三行的内容）。
     *
     * @param source 源字符串
     * @return 主体部分字符串
     */
    private static String extractBody(String source) {
        // Returns the third line, which runs from the second newline to the third newline or to
        // the end. "A\nB\n123\nx" and "A\nB\n123" both give "123".
        String body = "";
        int firstNewline = source.indexOf('\n');
        if (firstNewline < 0) {
            // With no newline there is no third line, so the result is "".
            return body;
        }
        
        int secondNewline = source.indexOf('\n', firstNewline + 1);
        if (secondNewline < 0) {
            // With exactly one newline, such as "A\nB", the result is also "".
            return body;
        }
        
        int thirdNewline = source.indexOf('\n', secondNewline + 1);
        if (thirdNewline == -1) {
            // With no third newline the body runs to the end of the string, trailing characters
            // included.
            return source.substring(secondNewline + 1);
        }
        
        return source.substring(secondNewline + 1, thirdNewline);
    }
    
    /**
     * 提取字符串的头部信息（前两行，以空格连接）。
     *
     * @param source 源字符串
     * @return 头部信息字符串
     */
    private static String extractHeaderText(String source) {
        // Joins the first two lines with one space. "A\nB\nC" gives "A B" and "A\nB" gives "A B".
        StringBuffer result = new StringBuffer();
        try {
            int firstNewline = source.indexOf('\n');
            if (firstNewline < 0) {
                // With no newline at all the header is "", even when the string holds a name on
                // its only line.
                return result.toString();
            }
            
            result.append(source.substring(0, firstNewline));
            // The space is appended even when the second line is empty, so "A\n\n123" gives "A "
            // and the caller trims it.
            result.append(" ");
            
            int secondNewline = source.indexOf('\n', firstNewline + 1);
            if (secondNewline >= 0) {
                result.append(source.substring(firstNewline + 1, secondNewline));
            } else {
                result.append(source.substring(firstNewline + 1));
            }
        } catch (Exception e) {
            // Any exception is printed and whatever text was built so far is returned.
            e.printStackTrace();
        }
        return result.toString();
    }
    
    /**
     * 获取响应数据。
     *
     * @return 响应字节数组，成功时为 {0,0}，失败时为 {-1,-1}
     */
    public final byte[] getResponse() {
        // Two zero bytes report success and two -1 bytes report failure. The reply reflects
        // success as processMessage left it.
        if (success) {
            return new byte[] { 0, 0 };
        }
        return new byte[] { -1, -1 };
    }
    
    /**
     * 获取命令代码。
     *
     * @return 命令代码 322
     */
    public final short getCommandCode() {
        // The fixed command code 322 identifies this task type.
        return 322;
    }
    
    /**
     * 设置输入数据。
     *
     * @param inputData 输入的字节数据
     */
    public final void setData(byte[] inputData) {
        // Must be called before deserializeInput, which reads this array from its first byte.
        data = inputData;
    }
}
