package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * Sends names and receives a status plus one SchemeDate; nothing is done on delivery, so callers
 * read getStatus and getResult.
 */
public final class QueryRequest extends BlockingRequest {
    private String[] names;
    private short status;
    private SchemeDate result;

    public QueryRequest(String[] names) {
        this.names = names;
    }

    /**
     * 处理服务器返回的数据.
     */
    public final void parseResponse() {
        ByteArrayInputStream bis = new ByteArrayInputStream(payload);
        // The status comes first, before the SchemeDate, and the two reads must keep this order.
        status = StreamIO.readShort(bis);

        result = StreamIO.readSchemeDate(bis);
    }

    /**
     * 处理指令.
     */
    public final void deliverResult() {
        // 空实现
    }

    /**
     * 编码请求。
     *
     * @return byte[]
     */
    public final byte[] encodeRequest() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int counts = names.length;
        // The count is written before the names so that the receiver knows how many follow; a null
        // names array throws here.
        StreamIO.writeLength(bos, counts);

        for (int i = 0; i < counts; i++) {
            // Each name is written with writeXorString, not plain writeString.
            StreamIO.writeXorString(bos, names[i]);
        }

        return bos.toByteArray();
    }

    /**
     * 返回指令代号.
     */
    public final short getType() {
        return 449;
    }

    /**
     * 设置指令返回数据包.
     */
    public final void setData(byte[] payload) {
        this.payload = payload;
    }

    /**
     * 获取执行结果.
     */
    public final short getStatus() {
        return status;
    }

    /**
     * 返回查询结果
     */
    public final SchemeDate getResult() {
        return result;
    }

}
