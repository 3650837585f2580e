/*
 * Builds a MIDP form that either shows a stored message read-only or lets the user edit an
 * outgoing one, chosen by the editable flag at construction. The constructor runs buildContent,
 * which lays out time, people, media and body items and adds the commands that fit the box type
 * and message kind; appendMedia turns the message parts into voice and image items. Both
 * commandAction methods dispatch commands, mostly by starting task threads that receive this form
 * and reach its private state through the static accessors at the end. Kind-8 messages carry
 * chatInv XML, which the static helpers parse or rebuild, and the modified flag records edits for
 * the tasks.
 */
package unnamed;

import com.lanriza.IUUMidlet;

import java.io.IOException;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

// 短信明细页面
public final class MessageForm extends Form implements CommandListener,
		ItemCommandListener, ItemStateListener {

	/**
	 * Commands are shared static instances, so both dispatchers compare them by identity; SCREEN
	 * commands sit in the form menu, ITEM commands on single items.
	 */
	private static final Command sendCommand = new Command("发送", Command.SCREEN, 1);
	private static final Command saveDraftCommand = new Command("保存到草稿", Command.SCREEN, 2);
	private static final Command backCommand = new Command("返回", Command.BACK, 1);
	private static final Command addRecipientCommand = new Command("添加收件人", Command.ITEM, 1);
	private static final Command addVoiceCommand = new Command("添加录音", Command.SCREEN, 2);
	private static final Command addPhotoCommand = new Command("添加照片", Command.SCREEN, 3);
	private static final Command insertPhotoCommand = new Command("插入图片", Command.SCREEN, 4);
	private static final Command openVoiceCommand = new Command("打开语音", Command.ITEM, 1);
	private static final Command saveVoiceAsCommand = new Command("语音另存为", Command.ITEM, 3);
	private static final Command saveImageAsCommand = new Command("图片另存为", Command.ITEM, 6);
	private static final Command deleteVoiceCommand = new Command("删除语音", Command.ITEM, 5);
	private static final Command deleteImageCommand = new Command("删除图片", Command.ITEM, 4);
	private static final Command forwardCommand = new Command("转发", Command.SCREEN, 2);
	private static final Command replyCommand = new Command("回复", Command.SCREEN, 1);
	private static final Command callSenderCommand = new Command("呼叫发件人", Command.SCREEN, 3);
	private static final Command saveAsContactCommand = new Command("保存为联系人", Command.SCREEN, 6);
	private static final Command deleteCommand = new Command("删除", Command.SCREEN, 3);
	private static final Command restoreCommand = new Command("恢复信息", Command.SCREEN, 3);
	/**
	 * Item-level copies of the add-voice and add-photo commands, used as the placeholders' default
	 * commands; commandAction(Command, Item) forwards them to the form-level versions.
	 */
	private static final Command addVoiceItemCommand = new Command("添加录音", Command.ITEM, 2);
	private static final Command addPhotoItemCommand = new Command("添加照片", Command.ITEM, 3);

	/**
	 * Buttons standing where a voice or image part would go in edit mode; the replace methods swap
	 * them for real items, and the delete commands put them back at the same index.
	 */
	private StringItem voicePlaceholder = new StringItem(null, "添加录音", Item.BUTTON);
	private StringItem photoPlaceholder = new StringItem(null, "添加照片", Item.BUTTON);

	/**
	 * Added only for a box-0 kind-8 message whose invite type ends in "0" and whose root lacks
	 * action="done".
	 */
	private static final Command acceptCommand = new Command("接受", Command.SCREEN, 3);
	private static final Command rejectCommand = new Command("拒绝", Command.SCREEN, 4);

	private MessageData message;
	private boolean editable;
	/**
	 * Picks labels and commands in buildContent; for box 5 the effective type is read from the
	 * store instead.
	 */
	private byte boxType;
	private StringItem timeItem;
	private StringItem peopleItem;
	private TextField recipientField;
	private Item bodyItem;
	private StringItem voiceItem;
	private ImageItem imageItem;
	/**
	 * Set by body edits and media deletion; tasks read and reset it through isModified and
	 * setModified.
	 */
	private boolean modified = false;
	/**
	 * Used by restoreCommand as the record to un-delete; forward and reply give new forms a fresh
	 * CodeMessage(-1, "").
	 */
	private CodeMessage target;

	// 构造方法
	public MessageForm(String title, CodeMessage target, MessageData message,
			byte boxType, boolean editable) {
		// target is assigned only after buildContent has run, so the build must not read it.
		super(title);
		this.message = message;
		this.editable = editable;
		this.boxType = boxType;

		// The placeholders are wired before buildContent because the edit layout may insert them.
		voicePlaceholder.setDefaultCommand(addVoiceItemCommand);
		voicePlaceholder.setItemCommandListener(this);
		photoPlaceholder.setDefaultCommand(addPhotoItemCommand);
		photoPlaceholder.setItemCommandListener(this);

		buildContent();
		addCommand(backCommand);
		if (editable) {
			addCommand(sendCommand);
		} else {
			addCommand(deleteCommand);
		}
		setCommandListener(this);
		setItemStateListener(this);
		this.target = target;
	}
	/**
	 * Read-only mode appends time, people, media, body; edit mode appends time, people,
	 * recipientField, media with placeholders, then an editable body.
	 */
	private void buildContent() {
		if (!editable) {
			// 构造消息明细
			timeItem = new StringItem("", message.getDate().toString());
			timeItem.setFont(Font.getFont(Font.FACE_PROPORTIONAL,
					Font.STYLE_PLAIN, Font.SIZE_SMALL));
			peopleItem = new StringItem("", "");
			Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_UNDERLINED,
					Font.SIZE_SMALL);
			peopleItem.setFont(font);
			// Created in read-only mode too but not appended there, so getRecipientField never
			// returns null.
			recipientField = new TextField("", "", 50, TextField.PHONENUMBER);

			String body = "";

			// 好友邀请
			if (message.getKind() == 8) {
				// A kind-8 body is the text built from its XML; other bodies get a prefix when a
				// voice part is present.
				body = describeInvite(message.getText());
			} else {

				// The prefix is added only for a voice part; an image alone adds nothing.
				if (MessageStore.containsVoice(message.getPartKinds())) {
					body += "(多媒体短信)";
				}
				body += message.getText();
			}

			bodyItem = new StringItem("正文:", body);

			// For box 5, type becomes the record's stored type, so the labels follow that type
			// while restoreCommand is offered.
			byte type = boxType;
			// Box 0 non-invite messages get forward, reply and call-sender.
			if(boxType == 0
					&& message.getKind() != 8){
			//普通收件箱信息 加转发,回复,呼叫
			addCommand(forwardCommand);
			addCommand(replyCommand);	
			addCommand(callSenderCommand);
			}

			// 收件箱的邀请加载接受和拒绝按钮
			if (boxType == 0
					&& message.getKind() == 8
		&& getInviteType(message.getText()).endsWith("0") // type-0表示私聊邀请
						&& !isInviteDone(message.getText())) {
				// A parse failure makes getInviteType return "", which fails endsWith("0"), so no
				// accept or reject is offered.
				addCommand(acceptCommand);
				addCommand(rejectCommand);
			}
			if (boxType == 5) {
				type = MessageStore.getType(message.getRecordRef());
				addCommand(restoreCommand);
			}

			// Each address is named first from a Settings record found by indexOfUser, else by
			// lookupName; a null name leaves the bare number, e.g. name "A" for 123 gives
			// "A<123>;", no name gives "123;".
			if (type == 2) {
				timeItem.setLabel("创建时间:");
				peopleItem.setLabel("收件人:");
				PhoneNumber[] numbers = message.getAddresses();
				String names = "";
				for (int i = 0; i < numbers.length; ++i) {
					int pos = MessageStore.indexOfUser(numbers[i]);
					String name;
					if (pos != -1) {
						StreamIO record = Settings.getRecord(pos);
						name = record.getValue();
					} else {
						name = MessageStore.lookupName(numbers[i]);
					}
					System.out.println("name=" + name);
					if (name != null) {
						names += name + "<" + numbers[i].toString() + ">;";
					} else {
						names += numbers[i].toString() + ";";
					}
				}
				//好友邀请
				if (message.getKind() == 8) {
					peopleItem.setText("好友邀请");
				} else {
					peopleItem.setText(names);
				}
			} else if (type == 0) {
				// Unlike the address loops, this branch also treats an empty name as missing and
				// then offers saving the sender as a contact.
				timeItem.setLabel("接收时间:");
				peopleItem.setLabel("发件人:");
				PhoneNumber num = message.getSender();

				int pos = MessageStore.indexOfUser(num);
				String name;
				if (pos != -1) {
					StreamIO record = Settings.getRecord(pos);
					name = record.getValue();
				} else {
					name = MessageStore.lookupName(num);
				}
				String names = "";
				if (name != null && name.length() != 0) {
					names = name + "<" + num.toString() + ">;";
				} else {
					// An unknown invite sender leaves names empty, but the people text is replaced
					// by the invite label below anyway.
					if (message.getKind() != 8) {
						names = num.toString();
						addCommand(saveAsContactCommand);
					}
				}
				//好友邀请
				if (message.getKind() == 8) {
					peopleItem.setText("好友邀请");
				} else {
					peopleItem.setText(names);
				}

			} else if (type == 1
					|| type == 3) {
				// Forward is added here only for box 3; box 0 already got it above.
				if (boxType == 3&&message.getKind() != 8) {
					addCommand(forwardCommand);
				}

				timeItem.setLabel("发送时间:");
				peopleItem.setLabel("收件人:");
				PhoneNumber[] numbers = message.getAddresses();
				String names = "";
				for (int i = 0; i < numbers.length; ++i) {
					int pos = MessageStore.indexOfUser(numbers[i]);
					String name;
					if (pos != -1) {
						StreamIO record = Settings.getRecord(pos);
						name = record.getValue();
					} else {
						name = MessageStore.lookupName(numbers[i]);
					}
					if (name != null) {
						names += name + "<" + numbers[i].toString() + ">;";
					} else {
						names += numbers[i].toString() + ";";
					}
				}
				if (message.getKind() == 8) {
					peopleItem.setText("好友邀请");
				} else {
					peopleItem.setText(names);
				}
			}

			// Media goes between people and body, so appendMedia must run after these two appends.
			append(timeItem);
			append(peopleItem);

			appendMedia();

			append(bodyItem);
		} else {
			// 构造发件编辑页面
			timeItem = new StringItem("创建时间:", message.getDate().toString());
			timeItem.setFont(Font.getFont(Font.FACE_PROPORTIONAL,
					Font.STYLE_PLAIN, Font.SIZE_SMALL));
			// In edit mode peopleItem is a button whose default command starts contact selection;
			// recipientField below takes typed numbers.
			peopleItem = new StringItem("收件人:", "");
			peopleItem.setDefaultCommand(addRecipientCommand);
			peopleItem.setFont(Font.getFont(Font.FACE_SYSTEM,
					Font.STYLE_PLAIN, Font.SIZE_SMALL));
			peopleItem.setItemCommandListener(this);
			recipientField = new TextField("", "", 50, TextField.PHONENUMBER);

			PhoneNumber[] numbers = message.getAddresses();
			String names = "";
			for (int i = 0; i < numbers.length; ++i) {
				int pos = MessageStore.indexOfUser(numbers[i]);
				String name;
				if (pos != -1) {
					StreamIO record = Settings.getRecord(pos);
					name = record.getValue();
				} else {
					name = MessageStore.lookupName(numbers[i]);
				}
				System.out.println("name=" + name);
				if (name != null) {
					names += name + "<" + numbers[i].toString() + ">;";
				} else {
					names += numbers[i].toString() + ";";
				}
			}
			peopleItem.setText(names);
			append(timeItem);
			append(peopleItem);

			// recipientField ends up at index 2, so appendMedia's items start at index 3, which
			// the placeholder inserts rely on.
			append(recipientField);

			appendMedia();

			// 添加录音占位
			if (!MessageStore.containsVoice(message.getPartKinds())) {
				// This index assumes the order time, people, recipientField, then media. With no media,
				// index 3 falls right after recipientField. A voice item, when present, takes that slot
				// and no placeholder is inserted.
				this.insert(3, voicePlaceholder);
			}

			// 添加照片占位
			if (!MessageStore.containsImage(message.getPartKinds())) {
				// With no parts, index 4 falls right after the voice placeholder; with a voice
				// part, index 3 holds its spacer and 4 the voice item, so the photo placeholder
				// goes between them.
				this.insert(4, photoPlaceholder);
			}

			// The body becomes a 3000-character TextField, which itemStateChanged watches for
			// edits.
			bodyItem = new TextField("正文:", message.getText(), 3000,
					TextField.ANY);
			append(bodyItem);

			// Focus jumps to the body only when recipients are already filled in; any failure
			// there is printed and ignored.
			if (peopleItem.getText().length() != 0) {
				try {
					IUUMidlet.display.setCurrentItem(bodyItem);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}

		// Menu commands mirror the placeholders: each is offered only while its kind of part is
		// absent and only in edit mode.
		if (!MessageStore.containsVoice(message.getPartKinds()) && editable) {
			addCommand(addVoiceCommand);
		}
		if (!MessageStore.containsImage(message.getPartKinds()) && editable) {
			addCommand(addPhotoCommand);
			addCommand(insertPhotoCommand);
		}
	}

	/**
	 * Each part kind sets voiceItem or imageItem, so only the last part of each kind survives;
	 * both are appended after the loop, each behind a one-pixel spacer.
	 */
	private void appendMedia() {
		// 解码并添加图片或录音
		try {
			byte[] kinds = message.getPartKinds();
			for (int i = 0, size = kinds.length; i < size; ++i) {
				switch (kinds[i]) {
				// Kinds 16, 18 and 20 become the voice button; openVoice later maps them to player
				// types.
				case 16:
				case 18:
				case 20:
					voiceItem = new StringItem(null, "打开语音", Item.BUTTON);
					voiceItem.setDefaultCommand(openVoiceCommand);
					voiceItem.addCommand(saveVoiceAsCommand);
					voiceItem.setItemCommandListener(this);
					if (editable) {
						voiceItem.addCommand(deleteVoiceCommand);
					}
					break;
				// Kinds 0 to 5 are decoded as images from the matching entry of getParts.
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
					// Memory is collected before decoding, since the raw bytes and the decoded
					// image are held together.
					System.gc();
					byte[] data = (byte[]) message.getParts()[i];
					Image image;
					try {
						image = Image.createImage(data, 0, data.length);
					} catch (IllegalArgumentException undecodable) {
						// A picture that does not decode shows as the placeholder icon, with a notice.
						ScreenNavigator.showAlert("", "图片无法显示", AlertType.INFO, 2000);
						image = IconImages.placeholderIcon;
					}
					imageItem = new ImageItem(null, image, Item.LAYOUT_NEWLINE_BEFORE,
							"图片无法显示");

					// An image wider than Settings.maxImageWidth gets a ThumbnailLoader thread,
					// given this form and the decoded image.
					if (image.getWidth() > Settings.maxImageWidth) {
						ThumbnailLoader loader = new ThumbnailLoader(this,
								image);
						loader.start();
					}

					imageItem.addCommand(saveImageAsCommand);
					imageItem.setItemCommandListener(this);
					if (editable) {
						imageItem.addCommand(deleteImageCommand);
					}
					break;
				}
			}

			// Voice is appended before image, giving the order spacer, voice, spacer, image.
			if (voiceItem != null) {
				append(new Spacer(getWidth(), 1));
				append(voiceItem);
			}

			if (imageItem != null) {
				append(new Spacer(getWidth(), 1));
				append(imageItem);
			}
		} catch (OutOfMemoryError oom) {
			// An OutOfMemoryError anywhere above lands here: the image item is rebuilt from the
			// placeholder icon without a delete command, and the voice item, if any, is appended
			// first; any other Throwable is dropped silently.
			System.gc();
			ScreenNavigator.showAlert("", "图片太大,内存不足，无法显示", AlertType.INFO,
					2000);

			Image image = IconImages.placeholderIcon;

			imageItem = new ImageItem(null, image, Item.LAYOUT_NEWLINE_BEFORE, "图片无法显示");
			imageItem.addCommand(saveImageAsCommand);
			imageItem.setItemCommandListener(this);

			if (voiceItem != null) {
				append(new Spacer(getWidth(), 1));
				append(voiceItem);
			}

			append(new Spacer(getWidth(), 1));
			append(imageItem);
		} catch (Throwable tte) {
		}
	}
	/**
	 * Send, draft, media and delete commands each start a task thread with this form; back also
	 * starts SaveDraftTask instead of leaving directly.
	 */
	public final void commandAction(Command command, Displayable displayable) {
		if (command == sendCommand) {
			new SendMessageTask(this).start();
		} else if (command == saveDraftCommand) {
			new SaveMessageTask(this).start();
		} else if (command == backCommand) {
			new SaveDraftTask(this).start();
		} else if (command == addVoiceCommand) {
			new RecordVoiceTask(this).start();
		} else if (command == addPhotoCommand) {
			new CaptureImageTask(this).start();
		} else if (command == insertPhotoCommand) {
			new LoadImageFileTask(this).start();
		} else if (command == forwardCommand) {
			// Forward copies the text and parts into a new draft with no addresses and opens it
			// editable under the same boxType.
			MessageData message = MessageData.newDraft();
			message.setText(this.message.getText());
			message.setParts(this.message.getPartKinds(), this.message
					.getParts());
			MessageForm form = new MessageForm("新建短信", new CodeMessage(-1,""),
					message, boxType, true);
			ScreenNavigator.pushScreen(form);
		} else if (command == replyCommand) {
			// Reply opens an empty editable draft addressed only to the sender.
			MessageData msg = MessageData.newDraft();
			msg.setAddresses(new PhoneNumber[] { message.getSender() });
			MessageForm form = new MessageForm("新建短信", new CodeMessage(-1,""), msg,
					boxType, true);
			ScreenNavigator.pushScreen(form);
		} else if (command == callSenderCommand) {
			final String number = message.getSender().toString();
			PhoneNumberCanvas dialer = new PhoneNumberCanvas(number);
			ScreenNavigator.pushScreen(dialer);
		} else if (command == saveAsContactCommand) {
			ContactListForm form = new ContactListForm(null, true);
			form.setSecondItemValue(message.getSender());
			ScreenNavigator.pushScreen(form);
		} else if (command == deleteCommand) {
			new DeleteMessageTask(this).start();
		} else if (command == restoreCommand) {
			// Restore un-deletes target, refreshes the folder and message lists, then returns to
			// the previous screen.
			MessageStore.unmarkDeleted(target);
			FolderListScreen.refreshIfShowing();
			MessageListForm.requestRefresh();
			ScreenNavigator.goBack();
		} else if (command == acceptCommand) {
			// Accept needs a connected socket and a connection state outside -1, -2, -4 and -5;
			// otherwise a 3000 ms alert is shown.
			if (SocketManager.getInstance().isConnected()
					&& ConnectionManager.getInstance().getState() != -1
					&& ConnectionManager.getInstance().getState() != -2
					&& ConnectionManager.getInstance().getState() != -5
					&& ConnectionManager.getInstance().getState() != -4) {

				new AcceptPrivateChatTask(this).start();
			} else {
				ScreenNavigator.showAlert("提示", "网络暂时不通,请稍后再试.",
						AlertType.INFO, 3000);
			}
		} else if (command == rejectCommand) {
			// The reject check is the negation of the accept check, so both commands share the
			// same network rule.
			if (!SocketManager.getInstance().isConnected()
					|| ConnectionManager.getInstance().getState() == -1
					|| ConnectionManager.getInstance().getState() == -2
					|| ConnectionManager.getInstance().getState() == -5
					|| ConnectionManager.getInstance().getState() == -4) {
				ScreenNavigator.showAlert("提示", "网络暂时不通,请稍后再试.",
						AlertType.INFO, 3000);
			} else {
				new RejectInviteTask(this).start();
			}
		}
	}

	/**
	 * Handles commands attached to single items: placeholders, the people button and the media
	 * items.
	 */
	public final void commandAction(Command command, Item item) {
		if (command == addRecipientCommand) {
			new SelectedContactsCollector(this).start();
		} else if (command == openVoiceCommand) {
			// 语音
			int pos = message.findVoiceIndex();
			// findVoiceIndex returning -1 does nothing; otherwise kind 16 gives player type 0, 18
			// gives 1, and any other kind gives 2, e.g. kind 20 plays as 2.
			if (pos != -1) {
				byte type = message.getPartKinds()[pos];
				byte[] audio = (byte[]) message.getParts()[pos];
				int audioType;
				if (type == 16) {
					audioType = 0;
				} else if (type == 18) {
					audioType = 1;
				} else {
					audioType = 2;
				}
				PlayerCanvas player = new PlayerCanvas(audio, (byte) audioType);
				ScreenNavigator.pushScreen(player);
			}
		} else if (command == saveVoiceAsCommand || command == saveImageAsCommand) {
			new FileSaveTask(this, command).start();
		} else if (command == deleteVoiceCommand) {
			// 删除语音
			for (int i = 0; i < this.size(); ++i) {
				// The matched item is replaced at the same index, so the layout order kept by the
				// insert indices stays intact.
				if (item == this.get(i)) {
					this.delete(i);
					this.insert(i, voicePlaceholder);
					break;
				}
			}
			this.addCommand(addVoiceCommand);
			modified = true;
			// Deleting a voice part calls removeVoiceParts, while deleting an image calls
			// removeImageParts. The message is changed only after the form has been updated.
			message.removeVoiceParts();
		} else if (command == deleteImageCommand) {
			// 删除图片
			for (int i = 0; i < this.size(); ++i) {
				// Deleting an image restores both photo menu commands, since the constructor adds
				// them as a pair.
				if (item == this.get(i)) {
					this.delete(i);
					this.insert(i, photoPlaceholder);
					break;
				}
			}
			this.addCommand(addPhotoCommand);
			this.addCommand(insertPhotoCommand);
			modified = true;
			message.removeImageParts();
		}else if(command == addVoiceItemCommand){
			// The placeholder passes this form as the displayable, reaching the same path as the
			// menu command.
			commandAction(addVoiceCommand, this);
		}else if(command == addPhotoItemCommand){
			commandAction(addPhotoCommand, this);
		} 

	}
	// when item change, add save draft command on the whole form
	public final void itemStateChanged(Item item) {
		// 正文内容改变时动态添加保存按钮
		if (editable && item == bodyItem) {
			// Only body edits in edit mode count; adding saveDraftCommand again on later edits has
			// no effect in MIDP, as the same command instance is already present.
			addCommand(saveDraftCommand);
			modified = true;
		}
	}

	// 用新项替换录音占位
	void replaceVoicePlaceholder(Item item) {
		// Every match is swapped in place, keeping the replacement at the placeholder's position.
		for (int i = 0; i < this.size(); ++i) {
			if (this.get(i) == voicePlaceholder) {
				this.delete(i);
				this.insert(i, item);
			}
		}
	}

	// 用新项替换照片占位
	void replacePhotoPlaceholder(Item item) {
		// Same swap as the voice version, for the photo placeholder.
		for (int i = 0; i < this.size(); ++i) {
			if (this.get(i) == photoPlaceholder) {
				this.delete(i);
				this.insert(i, item);
			}
		}
	}

	// 获取邀请类型
	private static String getInviteType(String message) {
		// Reads the type attribute of the chatInv child of the root; a parse IOException yields
		// "".
		XmlParser parser = new XmlParser();
		try {
			parser.parse(new XmlReader(new StringSource(message)));
			BinaryPage root = parser.getRoot();
			BinaryPage lib = root.getChild("chatInv");
			return lib.getAttributeValue("type", "");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}

	// 生成邀请所用XML
	static String buildInviteXml(String number, String invitee,
			boolean accept) {
		// Builds an r root holding one chatInv element with inviter, type, invitee and an empty
		// desc; accept writes type "1", otherwise "2", matching describeInvite's accepted and
		// declined texts.
		BaseElement document = new XmlParser();
		BinaryPage root = document.createElement("", "r");
		BaseElement rootEl = root;
		BinaryPage libEl = root.createElement("", "chatInv");
		libEl.setAttribute("inviter", number);
		if (accept) {
			libEl.setAttribute("type", "1");
		} else {
			libEl.setAttribute("type", "2");
		}
		libEl.setAttribute("invitee", invitee);
		libEl.setAttribute("desc", "");
		rootEl.addChild(4, libEl);
		document.addChild(4, rootEl);
		StringBufferWriter sw = new StringBufferWriter();
		XmlWriter2 writer = new XmlWriter2(sw);
		try {
			document.write(writer);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sw.toString().trim();
	}

	// 获取邀请人
	static String getInviter(String message) {
		// Same parse as getInviteType, returning the inviter attribute or "" on IOException.
		XmlParser parser = new XmlParser();
		try {
			parser.parse(new XmlReader(new StringSource(message)));
			BinaryPage root = parser.getRoot();
			BinaryPage lib = root.getChild("chatInv");
			return lib.getAttributeValue("inviter", "");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}

	// 是否已经回执
	private static boolean isInviteDone(String message) {
		// Reads action on the root element, not on chatInv; true only for exactly "done", false on
		// parse failure.
		XmlParser parser = new XmlParser();
		try {
			parser.parse(new XmlReader(new StringSource(message)));
			BinaryPage root = parser.getRoot();
			String action = root.getAttributeValue("action", "");
			if (!action.equals("done")) {
				return false;
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	// 生成已回执XML
	public static String markInviteDone(String message) {
		// Rebuilds the XML with the same type, inviter and invitee, desc reset to "" and
		// action="done" on the root, which isInviteDone then detects; any exception returns "".
		String ws = "";
		XmlParser parser = new XmlParser();
		try {
			parser.parse(new XmlReader(new StringSource(message)));
			BinaryPage root = parser.getRoot();
			BinaryPage lib = root.getChild("chatInv");

			String type = lib.getAttributeValue("type", "");
			String inviter = lib.getAttributeValue("inviter", "");
			String invitee = lib.getAttributeValue("invitee", "");

			BaseElement document = new XmlParser();
			BinaryPage rootEl = document.createElement("", "r");
			rootEl.setAttribute("action", "done");
			BinaryPage libEl = rootEl.createElement("", "chatInv");
			libEl.setAttribute("inviter", inviter);
			libEl.setAttribute("type", type);
			libEl.setAttribute("invitee", invitee);
			libEl.setAttribute("desc", "");
			rootEl.addChild(4, libEl);
			document.addChild(4, rootEl);
			StringBufferWriter sw = new StringBufferWriter();
			XmlWriter2 writer = new XmlWriter2(sw);

			document.write(writer);
			ws = sw.toString().trim();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ws;
	}

	// 获取被邀请人
	static String getInvitee(String message) {
		// Same parse as getInviter, returning the invitee attribute or "".
		XmlParser parser = new XmlParser();
		try {
			parser.parse(new XmlReader(new StringSource(message)));
			BinaryPage root = parser.getRoot();
			BinaryPage lib = root.getChild("chatInv");
			return lib.getAttributeValue("invitee", "");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}

	// 生成邀请描述文字
	private static String describeInvite(String message) {
		// Type "0" names the inviter, "1" and "2" name the invitee; any other type or a parse
		// failure leaves an empty body.
		String content = "";
		XmlParser parser = new XmlParser();
		try {
			parser.parse(new XmlReader(new StringSource(message)));
			BinaryPage root = parser.getRoot();
			BinaryPage lib = root.getChild("chatInv");
			String type = lib.getAttributeValue("type", "");
			String inviter = lib.getAttributeValue("inviter", "");
			String invitee = lib.getAttributeValue("invitee", "");
			if (type.equals("0")) {
				content = "\"" + inviter + "\"" + "邀请和你通过iUU聊天，如果同意则双方可以看到彼此的手机号码，不同意可以拒绝或不回复。";
			} else if (type.equals("1")) {
				content = "\"" + invitee + "\"" + "同意了加你为联系人。此联系人已经存入到地址本";
			} else if (type.equals("2")) {
				content = "\"" + invitee + "\"" + "拒绝了您的私聊邀请";
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return content;
	}

	// 供任务线程使用的访问方法
	static MessageData getMessage(MessageForm f) { return f.message; }
	/**
	 * Package-level accessors let the task classes read and update this form's private state and
	 * shared commands; setVoiceItem lets them record a new voice item.
	 */
	static Item getBodyItem(MessageForm f) { return f.bodyItem; }
	static TextField getRecipientField(MessageForm f) { return f.recipientField; }
	static StringItem getPeopleItem(MessageForm f) { return f.peopleItem; }
	static boolean isEditable(MessageForm f) { return f.editable; }
	static boolean isModified(MessageForm f) { return f.modified; }
	static void setModified(MessageForm f, boolean b) { f.modified = b; }
	static byte getBoxType(MessageForm f) { return f.boxType; }
	static CodeMessage getTarget(MessageForm f) { return f.target; }
	static StringItem getVoiceItem(MessageForm f) { return f.voiceItem; }
	static void setVoiceItem(MessageForm f, StringItem item) { f.voiceItem = item; }
	static ImageItem getImageItem(MessageForm f) { return f.imageItem; }
	static Command getSaveDraftCommand() { return saveDraftCommand; }
	static Command getAddVoiceCommand() { return addVoiceCommand; }
	static Command getAddPhotoCommand() { return addPhotoCommand; }
	static Command getInsertPhotoCommand() { return insertPhotoCommand; }
	static Command getOpenVoiceCommand() { return openVoiceCommand; }
	static Command getSaveVoiceCommand() { return saveVoiceAsCommand; }
	static Command getSaveImageCommand() { return saveImageAsCommand; }
	static Command getDeleteVoiceCommand() { return deleteVoiceCommand; }
	static Command getDeleteImageCommand() { return deleteImageCommand; }
	static Command getAcceptCommand() { return acceptCommand; }
	static Command getRejectCommand() { return rejectCommand; }
}
