/*
 * Delivers one group message, on its own thread, to the recipients held by a GroupRecord while
 * holding that record's lock. It sorts recipients by their per-recipient data codes and asks the
 * user about sending a summary to those marked ready. It then sends the text by SMS to those coded
 * -1, either whole with a footer or split into parts. At the end it marks the record loaded, wakes
 * one thread waiting on the lock and passes the codes to ContactStore.applyDiffs. All access goes
 * through GroupRecord's static accessors, so the record's arrays and vectors are state shared with
 * the waiting thread.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

final class SmsSendWorker extends Thread
{

    /**
     * The record this worker processes; its lock is held for the whole run.
     */
    private final GroupRecord owner;

    SmsSendWorker(GroupRecord owner)
    {
        this.owner = owner;
    }

    /**
     * Work happens only when the record's count is 0. Any other count, including -1 and -2, makes
     * run return at once without notifying anyone.
     */
    public final void run()
    {
        synchronized(GroupRecord.lockOf(this.owner))
        {
            if(GroupRecord.countOf(this.owner) != -1 && GroupRecord.countOf(this.owner) != -2 && GroupRecord.countOf(this.owner) == 0)
            {
                Vector vector = new Vector();
                // Sorts each item by its data code. Users known to MessageStore are first forced
                // to 0. Every code other than -1 goes to the pending list, codes other than 0 and
                // -1 also go to the ready list, and -1 goes to the local vector. Example: codes
                // {1, 0, -1} put items 0 and 1 in pending, item 0 in ready and item 2 in the
                // vector. A forced 0 is written into the record's array, so it reaches applyDiffs
                // at the end.
                for(int i = 0; i < GroupRecord.dataOf(this.owner).length; ++i)
                {
                    if(MessageStore.containsUser(GroupRecord.itemsOf(this.owner)[i]))
                    {
                        GroupRecord.dataOf(this.owner)[i] = 0;
                    }

                    if(GroupRecord.dataOf(this.owner)[i] != -1)
                    {
                        GroupRecord.pendingOf(this.owner).addElement(GroupRecord.itemsOf(this.owner)[i]);
                        if(GroupRecord.dataOf(this.owner)[i] != 0)
                        {
                            GroupRecord.readyOf(this.owner).addElement(GroupRecord.itemsOf(this.owner)[i]);
                        }
                    }
                    else
                    {
                        vector.addElement(GroupRecord.itemsOf(this.owner)[i]);
                    }
                }
                int index;
                // The ready-recipient question is asked only at level 0.
                if(GroupRecord.readyOf(this.owner).size() > 0 && GroupRecord.levelOf(this.owner) == 0)
                {
                    StringBuffer text = new StringBuffer();
                    // The question names at most three ready recipients, each by its contact's
                    // sort key when ContactStore finds one and otherwise by the number, each
                    // followed by ';'. More than three adds one marker after the list.
                    for(int i = 0; i < GroupRecord.readyOf(this.owner).size() && i < 3; ++i)
                    {
                        PhoneNumber number = (PhoneNumber)GroupRecord.readyOf(this.owner).elementAt(i);
                        index = ContactStore.findIndexByKey(number);
                        if(index != -1)
                        {
                            ContactEntry entry = ContactStore.getEntry(index);
                            text.append(entry.getSortKey() + ";");
                        }
                        else
                        {
                            text.append(number.toString() + ";");
                        }
                    }
                    if(GroupRecord.readyOf(this.owner).size() > 3)
                    {
                        text.append("等");
                    }

                    text.append("现在没有开启iUU,您发送iUU短信的同时,是否希望通过运营商发送短信摘要?");
                    // The record's lock stays held while the question is on screen, so a thread
                    // waiting on it keeps waiting until sending finishes.
                    boolean confirmed = ScreenNavigator.showConfirm("提示", text.toString(), AlertType.CONFIRMATION, (byte)1);
                    if(confirmed)
                    {
                        for(index = 0; index < GroupRecord.readyOf(this.owner).size(); ++index)
                        {
                            PhoneNumber recipient = (PhoneNumber)GroupRecord.readyOf(this.owner).elementAt(index);
                            StringBuffer notice = new StringBuffer();
                            boolean hasVoice = MessageStore.containsVoice(GroupRecord.typesOf(this.owner));
                            boolean hasImage = MessageStore.containsImage(GroupRecord.typesOf(this.owner));
                            String signature = Settings.getSignature();
                            boolean hasExtra = hasVoice | hasImage;
                            // The notice form is used when the message has voice or image parts,
                            // or when the signature plus the text exceeds 70 characters. Otherwise
                            // the recipient gets the text with the signature appended.
                            if(hasExtra || signature.length() + GroupRecord.textOf(this.owner).length() > 70)
                            {
                                notice.append("请启动iUU读取");
                                if(MessageStore.containsVoice(GroupRecord.typesOf(this.owner)))
                                {
                                    notice.append("语音");
                                }

                                if(MessageStore.containsImage(GroupRecord.typesOf(this.owner)))
                                {
                                    notice.append("图片");
                                }

                                if(GroupRecord.textOf(this.owner).length() > 0)
                                {
                                    notice.append("文字");
                                }

                                // room left for the text within the 70-character limit
                                int room = 70 - notice.length() - 2;
                                // The 2 subtracted above is for the parentheses. Example: a
                                // 10-character notice leaves room 58, so a 40-character text is
                                // sent whole as 40 + 12 = 52 characters.
                                if(room > GroupRecord.textOf(this.owner).length())
                                {
                                    text = new StringBuffer(GroupRecord.textOf(this.owner) + "(" + notice.toString() + ")");
                                }
                                else
                                {
                                    // Two more characters are reserved for the marker added before
                                    // ")". With a 10-character notice and a 100-character text,
                                    // the text is cut to 56 and the result is 56 + 1 + 10 + 2 + 1
                                    // = 70 characters.
                                    room -= 2;
                                    text = new StringBuffer(GroupRecord.textOf(this.owner).substring(0, room) + "(" + notice.toString()
                                                            + "全文" + ")");
                                }
                            }
                            else
                            {
                                notice.append(GroupRecord.textOf(this.owner));
                                notice.append(signature);
                                text = new StringBuffer(notice.toString());
                            }
                            // Only recipients whose summary send succeeds are added to the done
                            // list; failures are not recorded.
                            boolean sent = SmsSender.send(recipient, text.toString());
                            if(sent)
                            {
                                GroupRecord.doneOf(this.owner).addElement(recipient);
                            }
                        }
                    }
                }
                if(vector.size() != 0)
                {
                    boolean sent;
                    PhoneNumber recipient;
                    // Flagged records send the whole text once per recipient, with a footer built
                    // for that recipient, and record each recipient in the sent or failed list.
                    if(GroupRecord.flaggedOf(this.owner))
                    {
                        for(index = 0; index < vector.size(); ++index)
                        {
                            recipient = (PhoneNumber)vector.elementAt(index);
                            String message = MessageStore.withFooter(GroupRecord.textOf(this.owner), recipient);
                            sent = SmsSender.send(recipient, message);
                            if(sent)
                            {
                                GroupRecord.smsSentOf(this.owner).addElement(recipient);
                            }
                            else
                            {
                                GroupRecord.smsFailedOf(this.owner).addElement(recipient);
                            }
                        }
                    }
                    else
                    {
                        // The text is split using the limit MessageStore computes for it. More
                        // than one part needs the user's consent, with the part count put into the
                        // question in place of %1.
                        int limit = MessageStore.segmentLimit(GroupRecord.textOf(this.owner));
                        GroupRecord.setNames(this.owner, MessageStore.splitText(GroupRecord.textOf(this.owner), limit));
                        boolean proceed = true;

                        if(GroupRecord.namesOf(this.owner).length > 1)
                        {
                            proceed = ScreenNavigator
                                    .showConfirm(
                                            "提示",
                                            StringUtil.replaceAll("您将要发送的短信超出了运营商规定的长度,拆分成%1条短信来发?",
                                                    "%1",
                                                    Integer.toString(GroupRecord.namesOf(this.owner).length)),
                                            AlertType.CONFIRMATION,
                                            (byte)1);
                        }
                        if(proceed)
                        {
                            // Parts are sent in order, and each part goes to every recipient
                            // before the next part starts. A recipient therefore lands in the sent
                            // or failed list once per part, so a three-part message to two people
                            // adds six entries.
                            for(index = 0; index < GroupRecord.namesOf(this.owner).length; ++index)
                            {
                                String signed = MessageStore.withSignature(GroupRecord.namesOf(this.owner)[index], limit,
                                                                          GroupRecord.flaggedOf(this.owner));

                                for(int j = 0; j < vector.size(); ++j)
                                {
                                    recipient = (PhoneNumber)vector.elementAt(j);
                                    // Recipients that accept a signature get the signed version of each part, and
                                    // everyone else gets the bare part.
                                    if(recipient.acceptsSignature())
                                    {
                                        sent = SmsSender.send(recipient, signed);
                                    }
                                    else
                                    {
                                        sent = SmsSender.send(recipient, GroupRecord.namesOf(this.owner)[index]);
                                    }
                                    if(sent)
                                    {
                                        GroupRecord.smsSentOf(this.owner).addElement(recipient);
                                    }
                                    else
                                    {
                                        GroupRecord.smsFailedOf(this.owner).addElement(recipient);
                                    }
                                }
                            }
                        }
                        else
                        {
                            // If the user declines splitting, the text and the -1 recipients are
                            // saved as a draft instead of being sent.
                            PhoneNumber[] numbers = new PhoneNumber[vector.size()];
                            vector.copyInto(numbers);
                            MessageData draft = MessageData.newDraft();
                            draft.setText(GroupRecord.textOf(this.owner));
                            draft.setAddresses(numbers);
                            byte result = MessageStore.addMessage(draft, false, (byte)2);
                            // A full store or an error shows an alert and returns before
                            // markLoaded and notify, so the waiting thread is not woken and
                            // applyDiffs does not run.
                            if(result == MessageStore.RESULT_FULL)
                            {
                                ScreenNavigator.showAlert(" ", "您的存储空间以满，请删除部分无用信息以便继续使用", AlertType.ALARM, Alert.FOREVER);
                                return;
                            }
                            if(result == MessageStore.RESULT_ERROR)
                            {
                                ScreenNavigator.showAlert(" ", "您的本条短信内容过大,内存不足,请分次发送.", AlertType.ALARM, 4000);
                                return;
                            }
                        }
                    }
                }

                // notify must run while this lock is held, which the enclosing synchronized block
                // ensures. It comes after the loaded flag is set, so the woken thread sees the
                // finished state.
                GroupRecord.markLoaded(this.owner, true);
                GroupRecord.lockOf(this.owner).notify();
                // The codes passed here include any 0 written during the sorting step.
                ContactStore.applyDiffs(GroupRecord.itemsOf(this.owner), GroupRecord.dataOf(this.owner));
            }
            return;
        }
    }

}
