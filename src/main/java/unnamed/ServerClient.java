/*
 * Talks to HTTP endpoints for phone-number sign-up. httpGet and httpPost return the response body,
 * or "" on any exception or on a status other than 200. getInstallation lazily registers the
 * device and then a client installation, saving both ids through Settings, and submitPhoneNumber
 * needs that installation id. The static strings are built once, when the class is initialized,
 * from the contact id and password that Settings holds at that moment.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class ServerClient {

    /**
     * Long.toString writes decimal digits after the "0x" prefix, so a contact id of 255 gives
     * "0x255".
     */
    private static final String uniqueIdentifier = "0x" + Long.toString(Settings.getContactId());

    private static final String password = Settings.getPassword();

    private static final long clientType = 5L;

    /**
     * With contact id 255 this becomes "0x255?ct=5&plainpassword=" followed by the stored
     * password.
     */
    private static final String authenticationQueryString = "" + uniqueIdentifier + "?ct=" + clientType + "&plainpassword=" + password;

    private static final String confirmUrl = "http://api.example/security/Authentication/Authenticate/" + authenticationQueryString;
    
    private static String authenticationToken = null;

	public static String httpGet(String address) {
		String result = "";

		try {
			HttpConnection connection = (HttpConnection) Connector.open(address);

			final int response = connection.getResponseCode();

			InputStream inputStream = connection.openInputStream();

			if (HttpConnection.HTTP_OK == response) {
				// getLength returns -1 when the server sends no Content-Length, which leads to the
				// read-to-end branch below.
				int length = (int) connection.getLength();

				if (length > 0) {

					int index = 0;
					byte[] rawData = new byte[length];
					int bytesRead = 0;

					// Repeats reads until length bytes have arrived or a read reaches the end of
					// the stream. With length 10, a read of 6 bytes and then a read of 4 bytes
					// fill the buffer.
					do {
						if (index != length) {

							if (bytesRead != -1) {

								bytesRead = inputStream.read(rawData, index, length - index);
								index += bytesRead;
							} else
								break;

						} else
							break;
					} while (true);

					// Decodes with the platform default encoding, unlike httpPost, which decodes
					// as UTF-8.
					result = new String(rawData);
				} else if (length < 0) {
					// No Content-Length (chunked or ended by close): the body runs to the end.
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					for (int b; (b = inputStream.read()) != -1;)
						body.write(b);
					result = new String(body.toByteArray());
				}
			}
			inputStream.close();
			connection.close();
		} catch (Exception e) {
		}

		return result;
	}
    /**
     * Returns the stored installation id when it is present and not nil. Otherwise it first
     * obtains a device id, from Settings or by posting a device query, and then posts an
     * installation request. Each id is saved as soon as it is received. Any failure in either
     * request is wrapped in AppException.
     */
    private static Uuid getInstallation() throws AppException
    {
        Uuid installationId = Settings.getInstallationId();
        if(installationId == null || installationId.isNil())
        {
            Uuid deviceId = null;
            deviceId = Settings.getDeviceId();
            if(deviceId == null || deviceId.isNil())
            {
                try {
                    ApiResponse submitArgs = new ApiResponse();
                    submitArgs.put("Platform", 6);
                    submitArgs.put("DeviceNativeId", Settings.getDeviceNativeId());
                    submitArgs.put("HardwareInfo", "1.0");
                    submitArgs.put("OsInfo", "1.0");
                    // httpPost returns "" on failure, and that string is then handed to
                    // ApiResponse and getString, whose exceptions become AppException.
                    ApiResponse deviceResponse = new ApiResponse(httpPost("http://platform.example/Devices/Query", submitArgs.toString(), "", false, false));
                    deviceId = Uuid.fromString(deviceResponse.getString("DeviceId"));
                    Settings.setDeviceId(deviceId);
                }catch(Exception ex) { throw new AppException(ex); }
            }
            try {
                String appId = "YOUR_APP_CLIENT_ID";
                ApiResponse installArgs = new ApiResponse();
                installArgs.put("AppClientId", appId);
                installArgs.put("DeviceId", deviceId.toString());
                installArgs.put("ChannelId", Uuid.NIL.toString());
                installArgs.put("ClientVersion", Settings.getVersion().toString());
                installArgs.put("ClientType", 5);
                ApiResponse installResponse = new ApiResponse(httpPost("http://platform.example/ClientInstallations/Add", installArgs.toString(), "", false, false));
                installationId = Uuid.fromString(installResponse.getString("ClientInstallationId"));
                Settings.setInstallationId(installationId);
            }catch(Exception ex) { throw new AppException(ex); }
        }
        return installationId;
    }

    public static ApiResponse submitPhoneNumber(String phoneNumber, String contactId) throws AppException {

        Uuid installationId = getInstallation();
        // The phone number, contact id and installation id are added as path segments exactly as
        // given.
        return new ApiResponse(httpGet("http://api.example/phoneusers/SignUp/SubmitPhoneNumber/" + phoneNumber + "/" + contactId + "/" + installationId.toString()));
    }

    public static ApiResponse submitVerificationCode(String phoneNumber, String code) throws AppException {
        return new ApiResponse(httpGet("http://api.example/phoneusers/SignUp/SubmitVerificationCode/" + phoneNumber + "/" + code));
    }

	/**
	 * Sends the AccessToken header only when sendAccessToken is true. The body is written before
	 * getResponseCode, because the request is only sent once the output stream is closed.
	 */
	private static String httpPost(String address, String requestBody, String accessToken, boolean sendAccessToken,
			boolean compressResponseBody) {
		String result = "";
		try {
			final HttpConnection connection = (HttpConnection) Connector.open(address, Connector.READ_WRITE);

			connection.setRequestMethod(HttpConnection.POST);
			if (sendAccessToken)
				connection.setRequestProperty("AccessToken", accessToken);

			OutputStream outputStream = connection.openOutputStream();
			// getBytes uses the platform default encoding for the request body.
			byte[] data = requestBody.getBytes();
			for (int i = 0; i < data.length; i++) {
				outputStream.write(data[i]);
			}

			outputStream.flush();
			outputStream.close();

			final int response = connection.getResponseCode();

			InputStream inputStream = connection.openInputStream();

			if (HttpConnection.HTTP_OK == response) {
				// The bytes are gathered and decoded as UTF-8 together, so multibyte characters stay whole.
				ByteArrayOutputStream responseString = new ByteArrayOutputStream();
				int nextByte = 0;
				while ((nextByte = inputStream.read()) != -1) {
					responseString.write(nextByte);
				}
				result = new String(responseString.toByteArray(), "UTF-8");
			}
			inputStream.close();
			connection.close();
		} catch (Exception e) {
		}

		return result;
	}

}
