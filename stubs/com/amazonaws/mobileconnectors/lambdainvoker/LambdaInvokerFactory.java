// Stand-in for LambdaInvokerFactory of the AWS Mobile SDK's Lambda invoker
// (aws-android-sdk-lambda), which the build doesn't use: AWS Lambda can't be reached here, so the
// calls go to the backend stand-in through the real aws-android-sdk-core. build() gives a proxy of
// the interface; each @LambdaFunction method gets credentials from the provider (so Cognito runs),
// POSTs its argument as JSON (Gson) over HTTPS to the region's "lambda" endpoint in the SDK's
// region table at /2015-03-31/functions/{name}/invocations?Qualifier={qualifier}, signed with
// AWS4Signer, and reads the reply JSON into the method's return type. A function error (header
// X-Amz-Function-Error) raises LambdaFunctionException; an HTTP error status raises
// AmazonServiceException; a transport failure raises AmazonClientException("Unable to execute
// HTTP request: ...").
package com.amazonaws.mobileconnectors.lambdainvoker;

import android.content.Context;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.ClientConfiguration;
import com.amazonaws.DefaultRequest;
import com.amazonaws.auth.AWS4Signer;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.http.HttpMethodName;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.RegionUtils;
import com.amazonaws.regions.Regions;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class LambdaInvokerFactory {

    private final Regions region;
    private final AWSCredentialsProvider credentialsProvider;
    private final ClientConfiguration clientConfiguration;
    private final Gson gson = new Gson();

    /**
     * The context is unused, so no client context goes with the call; the SDK's factory builds one
     * from it and sends it with each invocation.
     */
    public LambdaInvokerFactory(Context context, Regions region, AWSCredentialsProvider credentialsProvider,
                                ClientConfiguration clientConfiguration) {
        this.region = region;
        this.credentialsProvider = credentialsProvider;
        this.clientConfiguration = clientConfiguration;
    }

    public <T> T build(Class<T> interfaceClass) {
        return interfaceClass.cast(Proxy.newProxyInstance(interfaceClass.getClassLoader(),
                new Class<?>[]{interfaceClass}, (proxy, method, args) -> invoke(method, args)));
    }

    private Object invoke(Method method, Object[] args) {
        LambdaFunction function = method.getAnnotation(LambdaFunction.class);
        if (function == null) {
            throw new UnsupportedOperationException("No LambdaFunction annotation for method " + method.getName());
        }
        AWSCredentials credentials = credentialsProvider.getCredentials();

        // Only the first argument is sent and any further ones are dropped, where the SDK rejects
        // a method with more than one argument.
        byte[] payload = (args == null || args.length == 0 ? "{}" : gson.toJson(args[0]))
                .getBytes(StandardCharsets.UTF_8);
        Region awsRegion = RegionUtils.getRegion(region.getName());
        String host = awsRegion.getServiceEndpoint("lambda").replaceFirst("^[a-zA-Z]+://", "");
        DefaultRequest<Void> request = new DefaultRequest<>("AWSLambda");
        request.setEndpoint(URI.create("https://" + host));
        request.setHttpMethod(HttpMethodName.POST);
        request.setResourcePath("/2015-03-31/functions/" + function.functionName() + "/invocations");
        if (!function.qualifier().isEmpty()) {
            request.addParameter("Qualifier", function.qualifier());
        }
        request.addHeader("Content-Type", "application/json");
        request.addHeader("Content-Length", String.valueOf(payload.length));
        request.setContent(new ByteArrayInputStream(payload));
        AWS4Signer signer = new AWS4Signer();
        signer.setServiceName("lambda");
        signer.setRegionName(awsRegion.getName());
        signer.sign(request, credentials);

        String reply;
        String functionError;
        try {
            String query = function.qualifier().isEmpty() ? ""
                    : "?Qualifier=" + URLEncoder.encode(function.qualifier(), "UTF-8");
            // One attempt with no retries, and only the two timeouts are taken from
            // ClientConfiguration; the SDK's Lambda client retries failed requests as the
            // configuration says and also uses its proxy settings.
            HttpURLConnection connection = (HttpURLConnection)
                    new URL("https://" + host + request.getResourcePath() + query).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(clientConfiguration.getConnectionTimeout());
            connection.setReadTimeout(clientConfiguration.getSocketTimeout());
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                if (!header.getKey().equalsIgnoreCase("Host") && !header.getKey().equalsIgnoreCase("Content-Length")) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(payload.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(payload);
            }
            int status = connection.getResponseCode();
            reply = read(status >= 400 ? connection.getErrorStream() : connection.getInputStream());
            functionError = connection.getHeaderField("X-Amz-Function-Error");
            if (status >= 300) {
                throw serviceException(status, connection.getHeaderField("x-amzn-ErrorType"), reply);
            }
        } catch (IOException e) {
            throw new AmazonClientException("Unable to execute HTTP request: " + e.getMessage(), e);
        }

        if (functionError != null) {
            JsonObject error = parseObject(reply);
            JsonElement message = error == null ? null : error.get("errorMessage");
            throw new LambdaFunctionException(message == null || message.isJsonNull() ? reply : message.getAsString(), reply);
        }
        if (method.getReturnType() == void.class) {
            return null;
        }
        return gson.fromJson(reply, method.getGenericReturnType());
    }

    private static AmazonServiceException serviceException(int status, String errorType, String reply) {
        JsonObject error = parseObject(reply);
        JsonElement message = error == null ? null : (error.has("message") ? error.get("message") : error.get("Message"));
        if (errorType == null && error != null && error.has("__type")) {
            errorType = error.get("__type").getAsString();
        }
        AmazonServiceException exception = new AmazonServiceException(
                message == null || message.isJsonNull() ? reply : message.getAsString());
        exception.setStatusCode(status);
        exception.setErrorCode(errorType == null ? null : errorType.split(":")[0]);
        exception.setServiceName("AWSLambda");
        return exception;
    }

    private static JsonObject parseObject(String json) {
        try {
            JsonElement element = JsonParser.parseString(json);
            return element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = stream.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
