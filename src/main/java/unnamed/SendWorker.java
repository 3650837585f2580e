/*
 * Drains the outbox in one background pass: it lists the entries of kind 1 and, while holding the
 * lock of the ConnectionManager it was given, sends each one either as carrier SMS through
 * SmsSender or as a GroupRecord task started by that ConnectionManager. When the socket is down,
 * the user is asked before any carrier send. When it is up, a message with a voice or picture part
 * and no session is split between SMS receivers and kept receivers, and every other message goes
 * through a task whose result lists decide what is stored. Sent and unsent copies are written back
 * through MessageStore.addMessage as new type 3 or type 2 entries. The outbox entry is then
 * deleted, narrowed to fewer receivers, or left in place. A storage result of RESULT_FULL or
 * RESULT_ERROR shows an alert and, in most places, ends the pass at once, which skips the final
 * screen refresh.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

/**
 * Runs one send pass per start. The ConnectionManager passed in supplies both the lock the pass
 * holds and the send method that starts gateway tasks.
 */
final class SendWorker extends Thread
{
	/**
	 * Owner of the send pass: its lock is held for the whole run, it is cleared through
	 * clearSendWorker when the outbox is empty, and its send method starts each GroupRecord task.
	 */
	private final ConnectionManager sender;

	SendWorker(ConnectionManager sender)
	{
		this.sender = sender;
	}

	/**
	 * Makes a single pass over the outbox and then returns. An exception thrown anywhere inside is
	 * printed and ends the pass, so entries not yet reached keep their kind 1 for a later worker.
	 */
	public final void run()
	{
		// The whole pass runs inside this synchronized block, so any other code synchronized on
		// the same lock object waits until this pass returns. The lock is released on every return
		// path, including the early storage-failure returns.
		synchronized (ConnectionManager.getLock(sender))
		{
			try
			{
				// Set only when at least one copy is counted as sent. It decides whether the
				// completion alert is shown at the end.
				boolean messageSent = false;
				System.out.println("start send message");
				// A snapshot of the kind 1 entries. The loops below only read from this vector
				// while entries are deleted or retyped in the store, so index i stays valid for
				// the whole pass.
				Vector messages = MessageStore.listMessages((byte) 1);
				System.out.println("indexs length=" + messages.size());
				if (messages.size() == 0)
				{
					// Nothing is in the outbox, so the send worker is cleared and the pass ends
					// before any prompt or delay.
					ConnectionManager.clearSendWorker(sender, null);
					return;
				}
				try
				{
					// A short pause before the connection check. An interrupt is printed and the
					// pass carries on.
					Thread.sleep(500);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				// The socket state picks the route: down leads to the carrier SMS prompt, and up
				// leads to the per-message routing further below.
				boolean ok = SocketManager.getInstance().isConnected();
				if (!ok)//网关连接不上,使用运营商发送短信
				{
					// The user's answer replaces ok. Declining leaves every outbox entry untouched
					// and only shows the notice in the else branch.
					ok = ScreenNavigator.showConfirm(
							"提示",
							"iUU现在未连接到网络,是否通过运营商来发送短信?",
							AlertType.CONFIRMATION,
							(byte) 1);
					if (ok)
					{
						// Each entry is sent in full to all its receivers before the next one
						// starts. A storage failure on an unsent copy returns from run, so later
						// entries are not reached in this pass.
						for (int i = 0; i < messages.size(); i++)
						{
							PhoneNumber[] phones = MessageStore.getReceivers(
									(CodeMessage) messages.elementAt(i),
									false);
							// An entry with no receivers is retyped to 2 and skipped. Because only
							// kind 1 is listed, it is not picked up again on the next pass.
							if (phones.length == 0)
							{
								ScreenNavigator.showAlert(
										"提示",
										"收件人不能为空",
										AlertType.INFO,
										2000);
								MessageStore.setType(
										(CodeMessage) messages.elementAt(i),
										(byte) 2);
								continue;
							}
							String messageBody = MessageStore.getBody(
									(CodeMessage) messages.elementAt(i));
							// The fragments used below come from splitting the body at this limit.
							// Only a result of more than one fragment triggers the split prompt.
							int maxlen = MessageStore.segmentLimit(
									messageBody);
							String[] fragments = MessageStore.splitText(
									messageBody,
									maxlen);
							boolean sendContinue = true;
							if (fragments.length > 1)
							{
								// The fragment count replaces %1 in the prompt, so a body cut into
								// 3 pieces asks about 3 messages. Declining goes to the whole-body
								// unsent copy below.
								sendContinue = ScreenNavigator.showConfirm(
										"提示",
										StringUtil.replaceAll(
												"您将要发送的短信超出了运营商规定的长度,拆分成%1条短信来发?",
												"%1",
												Integer.toString(fragments.length)),
										AlertType.CONFIRMATION,
										(byte) 1);
							}
							if (sendContinue)
							{
								// Fragments go out in order, each to every receiver. Each
								// fragment's successes and failures are stored as separate
								// entries, so a receiver can end up with some fragments in a type
								// 3 copy and others in a type 2 copy.
								for (int k = 0; k < fragments.length; k++)
								{
									Vector successVector = new Vector();
									Vector failureVector = new Vector();
									for (int j = 0; j < phones.length; j++)
									{
										boolean success = SmsSender.send(
												phones[j],
												fragments[k]);
										if (success) successVector.addElement(
												phones[j]);
										else failureVector.addElement(phones[j]);
									}
									if (successVector.size() > 0) // 成功的放回
									{
										messageSent = true;
										PhoneNumber[] receivers = new PhoneNumber[successVector.size()];
										successVector.copyInto(receivers);
										MessageData msgData = MessageData.newDraft();
										msgData.setText(fragments[k]);
										msgData.setAddresses(receivers);
										byte result = MessageStore.addMessage(
												msgData,
												false,
												(byte) 3);
										// A full store or error on a sent copy only shows an alert
										// and the loop goes on. This differs from the failed-copy
										// case below, which ends the pass.
										if (result == MessageStore.RESULT_FULL)
										{
											ScreenNavigator.showAlert(
													" ",
													"您的存储空间以满，请删除部分无用信息以便继续使用",
													AlertType.ALARM,
													Alert.FOREVER);
										}
										else if (result == MessageStore.RESULT_ERROR)
										{
											ScreenNavigator.showAlert(
													" ",
													"您的本条短信内容过大,内存不足,请分次发送.",
													AlertType.ALARM,
													4000);
										}
									}
									if (failureVector.size() > 0) // 失败的放回
									{
										PhoneNumber[] receivers = new PhoneNumber[failureVector.size()];
										failureVector.copyInto(receivers);
										MessageData msgData = MessageData.newDraft();
										msgData.setText(fragments[k]);
										msgData.setAddresses(receivers);
										byte result = MessageStore.addMessage(
												msgData,
												false,
												(byte) 2);
										// A failed copy that cannot be stored ends the pass, so the
										// outbox entry stays for its receivers.
										if (result == MessageStore.RESULT_FULL)
										{
											ScreenNavigator.showAlert(
													" ",
													"您的存储空间以满，请删除部分无用信息以便继续使用",
													AlertType.ALARM,
													Alert.FOREVER);
											return;
										}
										else if (result == MessageStore.RESULT_ERROR)
										{
											ScreenNavigator.showAlert(
													" ",
													"您的本条短信内容过大,内存不足,请分次发送.",
													AlertType.ALARM,
													4000);
											return;
										}
									}
								}
								// Reached after all fragments whatever their results. The outbox
								// entry is removed, and its receivers now appear only in the type
								// 3 and type 2 copies stored above.
								MessageStore.deleteMessage(
										(CodeMessage) messages.elementAt(i));
							}
							else
							{
								// Declining the split stores the whole body for all receivers as
								// type 2. The outbox entry is not deleted, so the message also
								// stays in the outbox.
								MessageData msgData = MessageData.newDraft();
								msgData.setText(messageBody);
								msgData.setAddresses(phones);
								byte result = MessageStore.addMessage(msgData,
										false,
										(byte) 2);
								if (result == MessageStore.RESULT_FULL)
								{
									ScreenNavigator.showAlert(
											" ",
											"您的存储空间以满，请删除部分无用信息以便继续使用",
											AlertType.ALARM,
											Alert.FOREVER);
									return;
								}
								else if (result == MessageStore.RESULT_ERROR)
								{
									ScreenNavigator.showAlert(
											" ",
											"您的本条短信内容过大,内存不足,请分次发送.",
											AlertType.ALARM,
											4000);
									return;
								}
							}
						}
					}
					else
					{
						// Only the notice is shown; the outbox entries keep kind 1 for a later
						// pass.
						ScreenNavigator.showAlert(
								"提示",
								"iUU现在未连接到网络,您的短信被放入到了发件箱,网络连接成功以后iUU将会自动发送这些短信",
								AlertType.INFO,
								4000);
					}
				}
				else
				{
					// Connected route: each entry is checked for voice or picture parts, which
					// together with the session state chooses between the carrier split and a
					// gateway task.
					for (int i = 0; i < messages.size(); i++)
					{
						boolean textOnly = true;
						byte[] data = MessageStore.getPartKinds(
								(CodeMessage) messages.elementAt(i));
						// The test looks at the whole array, so the loop body runs at most once.
						// An empty part-kinds array never reaches the test and leaves textOnly
						// true.
						for (int j = 0; j < data.length; j++)
						{
							if (MessageStore.containsVoice(data)
									|| MessageStore.containsImage(data))
							{
								textOnly = false;
								break;
							}
						}
						// No session and a body that holds a voice or picture part means the message
						// goes by carrier SMS, split by receiver group; otherwise it goes through
						// a SendTask.
						if (Settings.getInstance().getSession() == null && !textOnly)
						{
							PhoneNumber[] phones = MessageStore.getReceivers(
									(CodeMessage) messages.elementAt(i),
									false);
							String messageBody = MessageStore.getBody(
									(CodeMessage) messages.elementAt(i));
							byte[] partKinds = MessageStore.getPartKinds(
									(CodeMessage) messages.elementAt(i));
							boolean hasMedia = false;
							// Repeats, on a fresh copy of the part kinds, the test that already
							// made textOnly false for this entry.
							for (int j = 0; j < partKinds.length; j++)
							{
								if (MessageStore.containsVoice(partKinds)
										|| MessageStore.containsImage(partKinds))
								{
									hasMedia = true;
									break;
								}
							}
							Vector keptReceivers = new Vector();
							Vector smsReceivers = new Vector();
							// Receivers known as users or app-user contacts go to keptReceivers and are left
							// for the gateway path; all others go to smsReceivers and are sent by SMS
							// now.
							for (int j = 0; j < phones.length; j++)
							{
								boolean isUser = MessageStore.containsUser(
										phones[j]);
								if (isUser) keptReceivers.addElement(phones[j]);
								else
								{
									int idx = ContactStore.findIndexByKey(
											phones[j]);
									if (idx >= 0) // 是否有该联系人
									{
										ContactEntry contact = ContactStore.getEntry(
												idx);
										if (contact.isAppUser()) // 是否为iUU用户
											keptReceivers.addElement(phones[j]);
										else smsReceivers.addElement(phones[j]);
									}
									else smsReceivers.addElement(phones[j]);
								}
							}
							// With no SMS receivers this block is skipped and nothing is sent by
							// carrier for this entry.
							if (smsReceivers.size() > 0)
							{
								Vector signedVector = new Vector();
								Vector plainVector = new Vector();
								int maxlen = MessageStore.segmentLimit(
										messageBody);
								String[] fragments = MessageStore.splitText(
										messageBody,
										maxlen);
								boolean sendContinue = true;
								if (fragments.length > 1)
								{
									sendContinue = ScreenNavigator.showConfirm(
											"提示",
											StringUtil.replaceAll(
													"您将要发送的短信超出了运营商规定的长度,拆分成%1条短信来发?",
													"%1",
													Integer.toString(fragments.length)),
											AlertType.CONFIRMATION,
											(byte) 1);
								}
								if (sendContinue)
								{

									// Each fragment gets a signed version from withSignature,
									// sized with the same limit used for splitting. Receivers that
									// accept a signature get that version, and the rest get the
									// plain fragment.
									for (int k = 0; k < fragments.length; k++)
									{
										String fragment = MessageStore.withSignature(
												fragments[k],
												maxlen,
												hasMedia);
										signedVector.removeAllElements();
										plainVector.removeAllElements();
										for (int j = 0; j < smsReceivers.size(); j++)
										{
											PhoneNumber phone = (PhoneNumber) smsReceivers.elementAt(
													j);
											boolean sent;
											if (phone.acceptsSignature()) sent = SmsSender.send(
													phone,
													fragment);
											else sent = SmsSender.send(
													phone,
													fragments[k]);
											// A receiver whose send failed joins keptReceivers, so it
											// stays in the outbox entry for a later send.
											if (sent)
											{
												messageSent = true;
												if (phone.acceptsSignature()) signedVector.addElement(
														phone);
												else plainVector.addElement(phone);
											}
											else if (!keptReceivers.contains(phone)) keptReceivers.addElement(phone);
										}
										// The vectors are emptied at the start of each fragment, so
										// each fragment is stored once for its own receivers.
										if (signedVector.size() > 0)
										{
											// The stored text matches what this group received, so
											// signed receivers are stored with the signed fragment
											// and plain receivers with the bare one, both as type
											// 3.
											PhoneNumber[] receivers = new PhoneNumber[signedVector.size()];
											signedVector.copyInto(receivers);
											MessageData msgData = MessageData.newDraft();
											msgData.setText(fragment);
											msgData.setAddresses(receivers);
											byte result = MessageStore.addMessage(
													msgData,
													false,
													(byte) 3);
											if (result == MessageStore.RESULT_FULL)
											{
												ScreenNavigator.showAlert(
														" ",
														"您的存储空间以满，请删除部分无用信息以便继续使用",
														AlertType.ALARM,
														Alert.FOREVER);
												return;
											}
											else if (result == MessageStore.RESULT_ERROR)
											{
												ScreenNavigator.showAlert(
														" ",
														"您的本条短信内容过大,内存不足,请分次发送.",
														AlertType.ALARM,
														4000);
												return;
											}
										}
										if (plainVector.size() > 0)
										{
											PhoneNumber[] receivers = new PhoneNumber[plainVector.size()];
											plainVector.copyInto(receivers);
											MessageData msgData = MessageData.newDraft();
											msgData.setText(fragments[k]);
											msgData.setAddresses(receivers);
											byte result = MessageStore.addMessage(
													msgData,
													false,
													(byte) 3);
											if (result == MessageStore.RESULT_FULL)
											{
												ScreenNavigator.showAlert(
														" ",
														"您的存储空间以满，请删除部分无用信息以便继续使用",
														AlertType.ALARM,
														Alert.FOREVER);
												return;
											}
											else if (result == MessageStore.RESULT_ERROR)
											{
												ScreenNavigator.showAlert(
														" ",
														"您的本条短信内容过大,内存不足,请分次发送.",
														AlertType.ALARM,
														4000);
												return;
											}
										}
									}
								}
								else
								{
									// Declining the split stores the body for the SMS receivers as
									// an unsent type 2 copy. They are not added to keptReceivers,
									// so the step below may still delete the outbox entry.
									MessageData msgData = MessageData.newDraft();
									msgData.setText(messageBody);
									PhoneNumber[] receivers = new PhoneNumber[smsReceivers.size()];
									smsReceivers.copyInto(receivers);
									msgData.setAddresses(receivers);
									byte result = MessageStore.addMessage(
											msgData,
											false,
											(byte) 2);
									if (result == MessageStore.RESULT_FULL)
									{
										ScreenNavigator.showAlert(
												" ",
												"您的存储空间以满，请删除部分无用信息以便继续使用",
												AlertType.ALARM,
												Alert.FOREVER);
										return;
									}
									else if (result == MessageStore.RESULT_ERROR)
									{
										ScreenNavigator.showAlert(
												" ",
												"您的本条短信内容过大,内存不足,请分次发送.",
												AlertType.ALARM,
												4000);
										return;
									}
								}
							}
							// With both groups present, the message is stored again with only the
							// kept receivers and the outbox entry is kept; with no kept receivers at all
							// it is simply deleted.
							if (keptReceivers.size() > 0 && smsReceivers.size() != 0)
							{
								// Neither case holds when every receiver was kept from the start,
								// so such an entry is left untouched for the next pass.
								Uuid guid = MessageStore.getGuid(
										(CodeMessage) messages.elementAt(i));
								SchemeDate timestamp = MessageStore.getTimestamp(
										(CodeMessage) messages.elementAt(i));
								Object[] parts = MessageStore.getParts(
										(CodeMessage) messages.elementAt(i));
								PhoneNumber senderId = MessageStore.getSenderId(
										(CodeMessage) messages.elementAt(i));
								PhoneNumber[] receivers = new PhoneNumber[keptReceivers.size()];
								keptReceivers.copyInto(receivers);
								// Rebuilt around the same entry with kind 0 and the same guid,
								// parts, sender and timestamp, but only the kept receivers. The
								// update therefore narrows the stored entry.
								MessageData msgData = new MessageData(
										(CodeMessage) messages.elementAt(i),
										guid,
										(byte) 0,
										messageBody,
										parts,
										partKinds,
										senderId,
										receivers,
										timestamp);
								byte result = MessageStore.updateMessage(msgData);
								// A full store skips to the next entry rather than ending the
								// pass, while an error still returns from run.
								if (result == MessageStore.RESULT_FULL)
								{
									ScreenNavigator.showAlert(
											" ",
											"您的存储空间以满，请删除部分无用信息以便继续使用",
											AlertType.ALARM,
											Alert.FOREVER);
									continue;
								}
								else if (result == MessageStore.RESULT_ERROR)
								{
									ScreenNavigator.showAlert(
											" ",
											"您的本条短信内容过大,内存不足,请分次发送.",
											AlertType.ALARM,
											4000);
									return;
								}
							}
							else if (keptReceivers.size() == 0)
							{
								// No receiver was kept and none failed, either because all went by
								// SMS or because the split was declined. The entry is therefore
								// removed.
								MessageStore.deleteMessage(
										(CodeMessage) messages.elementAt(i));
							}
						}
						else
						{
							// Gateway route, taken when a session exists or the entry has no voice
							// or picture part.
							PhoneNumber[] phones = MessageStore.getReceivers(
									(CodeMessage) messages.elementAt(i),
									false);
							String messageBody = MessageStore.getBody(
									(CodeMessage) messages.elementAt(i));
							SchemeDate timestamp = MessageStore.getTimestamp(
									(CodeMessage) messages.elementAt(i));
							Object[] parts = MessageStore.getParts(
									(CodeMessage) messages.elementAt(i));
							byte[] partKinds = MessageStore.getPartKinds(
									(CodeMessage) messages.elementAt(i));
							boolean hasMedia = false;
							// The entry's own kind is carried into the task copy, unlike the kind
							// 0 used when narrowing above.
							byte type = MessageStore.getKind(
									(CodeMessage) messages.elementAt(i));
							if (MessageStore.containsVoice(partKinds)
									|| MessageStore.containsImage(partKinds))
							{
								hasMedia = true;
							}
							// The copy handed to the task carries Uuid.NIL and the own phone
							// number as sender; its receiver list is later replaced with the
							// delivered ones.
							MessageData msgData = new MessageData(
									(CodeMessage) messages.elementAt(i),
									Uuid.NIL,
									type,
									messageBody,
									parts,
									partKinds,
									Settings.getPhoneNumber(),
									phones,
									timestamp);
							// The task wraps the copy. sender.send reports whether it was started,
							// and awaitResponse is called only for a started task.
							GroupRecord task = new GroupRecord(msgData);
							boolean started = sender.send(task);
							if (started) task.awaitResponse();
							// When the task did not start or got no reply in time, nothing is stored
							// and the outbox entry is left as it is.
							if (started && task.isResponded())
							{
								// The task's lock is held while its result lists are read. Each
								// timed wait releases it, so other code synchronized on the same
								// lock can proceed and mark the task loaded.
								Object lock = task.getLock();
								synchronized (lock)
								{
									// 等待发送任务结束
									while (!task.isLoaded())
									{
										try
										{
											// Waits in one-second steps and rechecks isLoaded. An
											// interrupt is printed and the wait resumes.
											lock.wait(1000);
										}
										catch (InterruptedException e)
										{
											e.printStackTrace();
										}
									}
									// notifyReceivers comes from getDoneItems, deliveredReceivers
									// from getPendingItems, smsReceivers from getSmsSentItems and
									// pendingReceivers from getSmsFailedItems. Each local keeps
									// that meaning below.
									PhoneNumber[] notifyReceivers = task.getDoneItems();
									PhoneNumber[] deliveredReceivers = task.getPendingItems();
									PhoneNumber[] smsReceivers = task.getSmsSentItems();
									PhoneNumber[] pendingReceivers = task.getSmsFailedItems();
									// Only retyping to 3 happens when deliveredReceivers is
									// non-empty and both SMS lists are empty. For example, 2
									// delivered, 0 sent and 0 failed takes this case, while 2
									// delivered and 1 failed goes to the else branch.
									if (deliveredReceivers.length != 0
											&& smsReceivers.length + pendingReceivers.length == 0)
									{
										messageSent = true;
										MessageStore.setType(
												(CodeMessage) messages.elementAt(i),
												(byte) 3);
									}
									else
									{
										// With a voice or picture part, each SMS receiver gets its
										// own text built for that receiver instead of the task's
										// fragments.
										if (hasMedia)
										{
											// Each SMS receiver gets a copy of its own, with text
											// that withFooter builds from the body and that
											// receiver, stored as type 3.
											for (int j = 0; j < smsReceivers.length; j++)
											{
												String text = MessageStore.withFooter(
														messageBody,
														smsReceivers[j]);
												MessageData draft = MessageData.newDraft();
												draft.setText(text);
												draft.setAddresses(new PhoneNumber[] { smsReceivers[j] });
												byte result = MessageStore.addMessage(
														draft,
														false,
														(byte) 3);
												if (result == MessageStore.RESULT_FULL)
												{
													ScreenNavigator.showAlert(
															" ",
															"您的存储空间以满，请删除部分无用信息以便继续使用",
															AlertType.ALARM,
															Alert.FOREVER);
													return;
												}
												else if (result == MessageStore.RESULT_ERROR)
												{
													ScreenNavigator.showAlert(
															" ",
															"您的本条短信内容过大,内存不足,请分次发送.",
															AlertType.ALARM,
															4000);
													return;
												}
											}
											// Pending receivers get an unsent type 2 copy of the
											// whole message, parts and all.
											if (pendingReceivers.length != 0)
											{
												MessageData draft = MessageData.newDraft();
												draft.setText(messageBody);
												draft.setParts(partKinds, parts);
												draft.setAddresses(pendingReceivers);
												byte result = MessageStore.addMessage(draft, false, (byte) 2);
												if (result == MessageStore.RESULT_FULL)
												{
													ScreenNavigator.showAlert(
															" ",
															"您的存储空间以满，请删除部分无用信息以便继续使用",
															AlertType.ALARM,
															Alert.FOREVER);
													return;
												}
												else if (result == MessageStore.RESULT_ERROR)
												{
													ScreenNavigator.showAlert(
															" ",
															"您的本条短信内容过大,内存不足,请分次发送.",
															AlertType.ALARM,
															4000);
													return;
												}
											}
										}
										else
										{
											// Without media, the stored texts come from the task's
											// getNames array, with one copy per fragment and
											// receiver group.
											String[] fragments = task.getNames();
											for (int k = 0; k < fragments.length; k++)
											{
												// Checked for each fragment; the signed and plain
												// groups are rebuilt from smsReceivers each time.
												if (smsReceivers.length != 0)
												{
													messageSent = true;
													Vector signedVector = new Vector();
													Vector plainVector = new Vector();
													for (int j = 0; j < smsReceivers.length; j++)
													{
														if (smsReceivers[j].acceptsSignature()) signedVector.addElement(
																smsReceivers[j]);
														else plainVector.addElement(smsReceivers[j]);
													}
													if (signedVector.size() != 0)
													{
														PhoneNumber[] receivers = new PhoneNumber[signedVector.size()];
														signedVector.copyInto(receivers);
														MessageData draft = MessageData.newDraft();
														// The limit comes from the whole body, as on the
														// carrier path, before the signature is added to
														// this fragment.
														int maxlen = MessageStore.segmentLimit(
																messageBody);
														draft.setText(MessageStore.withSignature(
																fragments[k],
																maxlen,
																hasMedia));
														draft.setAddresses(receivers);
														byte result = MessageStore.addMessage(
																draft,
																false,
																(byte) 3);
														if (result == MessageStore.RESULT_FULL)
														{
															ScreenNavigator.showAlert(
																	" ",
																	"您的存储空间以满，请删除部分无用信息以便继续使用",
																	AlertType.ALARM,
																	Alert.FOREVER);
															return;
														}
														else if (result == MessageStore.RESULT_ERROR)
														{
															ScreenNavigator.showAlert(
																	" ",
																	"您的本条短信内容过大,内存不足,请分次发送.",
																	AlertType.ALARM,
																	4000);
															return;
														}
													}
													if (plainVector.size() != 0)
													{
														PhoneNumber[] receivers = new PhoneNumber[plainVector.size()];
														plainVector.copyInto(receivers);
														MessageData draft = MessageData.newDraft();
														draft.setText(fragments[k]);
														draft.setAddresses(receivers);
														byte result = MessageStore.addMessage(
																draft,
																false,
																(byte) 3);
														if (result == MessageStore.RESULT_FULL)
														{
															ScreenNavigator.showAlert(
																	" ",
																	"您的存储空间以满，请删除部分无用信息以便继续使用",
																	AlertType.ALARM,
																	Alert.FOREVER);
															return;
														}
														else if (result == MessageStore.RESULT_ERROR)
														{
															ScreenNavigator.showAlert(
																	" ",
																	"您的本条短信内容过大,内存不足,请分次发送.",
																	AlertType.ALARM,
																	4000);
															return;
														}
													}
												}
												// Pending receivers get an unsent type 2 copy of
												// each fragment; a copy that cannot be stored ends
												// the pass, so the outbox entry stays.
												if (pendingReceivers.length != 0)
												{
													MessageData draft = MessageData.newDraft();
													draft.setText(fragments[k]);
													draft.setAddresses(pendingReceivers);
													byte result = MessageStore.addMessage(draft, false, (byte) 2);
													if (result == MessageStore.RESULT_FULL)
													{
														ScreenNavigator.showAlert(
																" ",
																"您的存储空间以满，请删除部分无用信息以便继续使用",
																AlertType.ALARM,
																Alert.FOREVER);
														return;
													}
													else if (result == MessageStore.RESULT_ERROR)
													{
														ScreenNavigator.showAlert(
																" ",
																"您的本条短信内容过大,内存不足,请分次发送.",
																AlertType.ALARM,
																4000);
														return;
													}
												}
											}
										}
										// After the SMS copies, an empty deliveredReceivers list
										// removes the outbox entry. Otherwise the task copy is
										// narrowed to those receivers, written back and retyped to
										// 3.
										if (deliveredReceivers.length == 0)
										{
											MessageStore.deleteMessage(
													(CodeMessage) messages.elementAt(i));
										}
										else
										{
											msgData.setAddresses(deliveredReceivers);
											MessageStore.updateMessage(msgData);
											MessageStore.setType(
													(CodeMessage) messages.elementAt(i),
													(byte) 3);
										}
									}
									// Runs after either branch above, so notify receivers get a
									// stored notice copy in every responded case.
									if (notifyReceivers.length > 0)
									{
										MessageData draft = MessageData.newDraft();
										StringBuffer buffer = new StringBuffer();
										boolean hasVoice = MessageStore.containsVoice(partKinds);
										boolean hasImage = MessageStore.containsImage(partKinds);
										String signature = Settings.getSignature();
										String text;
										// 正文加签名不超过70字时直接发送,否则附带提示并按需截断正文
										if (!hasVoice && !hasImage
												&& signature.length() + messageBody.length() <= 70)
										{
											// Example: a 60-character body with a 10-character
											// signature and no media totals 70, so body plus
											// signature is stored as it is.
											buffer.append(messageBody);
											buffer.append(signature);
											text = buffer.toString();
										}
										else
										{
											// The prompt names each part kind present; with a
											// picture and a non-empty body it is 12 characters
											// long.
											buffer.append("请启动iUU读取");
											if (MessageStore.containsVoice(partKinds))
											{
												buffer.append("语音");
											}
											if (MessageStore.containsImage(partKinds))
											{
												buffer.append("图片");
											}
											if (messageBody.length() > 0)
											{
												buffer.append("文字");
											}
											// Two characters are reserved for the parentheses.
											// With a 12-character prompt, room is 56, so a
											// 40-character body fits whole and a 100-character
											// body does not.
											int room = 70 - buffer.length() - 2;
											if (room > messageBody.length())
											{
												text = messageBody + "(" + buffer.toString() + ")";
											}
											else
											{
												// Two more characters are reserved for the full-text
												// suffix. Room 56 becomes 54, and 54 body characters
												// plus 1, 12, 2 and 1 make exactly 70.
												room -= 2;
												text = messageBody.substring(0, room) + "("
														+ buffer.toString() + "全文" + ")";
											}
										}
										draft.setText(text);
										draft.setAddresses(notifyReceivers);
										byte result = MessageStore.addMessage(
												draft,
												false,
												(byte) 3);
										if (result == MessageStore.RESULT_FULL)
										{
											ScreenNavigator.showAlert(
													" ",
													"您的存储空间以满，请删除部分无用信息以便继续使用",
													AlertType.ALARM,
													Alert.FOREVER);
											return;
										}
										else if (result == MessageStore.RESULT_ERROR)
										{
											ScreenNavigator.showAlert(
													" ",
													"您的本条短信内容过大,内存不足,请分次发送.",
													AlertType.ALARM,
													4000);
											return;
										}
									}
								}
							}
						}
					}
				}
				// Reached only when the pass did not return early, after every entry is handled.
				FolderListScreen.refreshIfShowing();
				MessageListForm.requestRefresh();
				if (messageSent)
				{
					ScreenNavigator.showAlert("", "发送完成", AlertType.INFO, 3000);
				}
				// Runs after the optional completion alert, once all stores for this pass are
				// done.
				System.gc();
				System.out.println("send complete");
				return;
			}
			catch (Exception e)
			{
				// Printing the exception ends the pass. Entries already stored, retyped or deleted
				// stay that way.
				e.printStackTrace();
				return;
			}
		}
	}
}
