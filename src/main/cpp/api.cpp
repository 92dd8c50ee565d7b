#include "api.hpp"

#include <cstdio>

namespace brisatia::api {

// A 2xx answer carries {"success": false, "message": "<key>"} when the request was refused, and the
// app maps the key to its text (ResponseUtils), or {"success": false, "error": {"message": text}},
// whose text the app shows as it is; any other status is a failed request.
Reply call(const std::string& verb, const std::string& path, const json& body, const std::string& token) {
    Reply reply{{{"success", false}, {"message", ""}, {"hasError", false}, {"error", {{"message", ""}}}, {"httpResponse", nullptr}},
                json::object()};
    if (core::serverUrl().empty()) {
        log::write(3, "no backend: BRISATIA_SERVER_URL is not set");
        return reply;
    }
    json headers = {{"Accept", "application/json"}, {"Content-Type", "application/json"}};
    if (!token.empty()) headers["Authorization"] = "Bearer " + token;
    json http = http::request(verb, core::serverUrl() + path, headers, body.is_null() ? "" : body.dump());
    int code = http.value("code", 0);
    json parsed = json::parse(http.value("body", ""), nullptr, false);
    if (parsed.is_object()) reply.body = parsed;
    reply.response["httpResponse"] = {{"code", code}, {"url", http.value("url", "")}, {"body", ""}, {"headers", json::object()}};
    reply.response["message"] = reply.body.value("message", "");
    if (reply.body.contains("error") && reply.body["error"].is_object()) {
        reply.response["hasError"] = true;
        reply.response["error"]["message"] = reply.body["error"].value("message", "");
    }
    reply.response["success"] = code >= 200 && code < 300 && reply.body.value("success", true);
    log::write(1, verb + " " + path + " -> " + std::to_string(code));
    return reply;
}

std::string query(const std::vector<std::pair<std::string, std::string>>& pairs) {
    std::string result;
    for (const auto& [key, value] : pairs) {
        if (!result.empty()) result += '&';
        result += key + '=';
        for (unsigned char c : value) {
            if (isalnum(c) || c == '-' || c == '_' || c == '.' || c == '~') {
                result += static_cast<char>(c);
            } else {
                char escaped[4];
                std::snprintf(escaped, sizeof escaped, "%%%02X", c);
                result += escaped;
            }
        }
    }
    return result;
}

jobject holder(JNIEnv* env, const char* className, const Reply& reply, json payload) {
    if (reply.ok()) {
        for (auto& [key, value] : reply.body.items()) {
            if (!payload.contains(key)) payload[key] = value;
        }
    }
    payload["response"] = reply.response;
    return toJava(env, className, payload);
}

}  // namespace brisatia::api
