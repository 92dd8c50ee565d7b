// Requests to the backend (BRISATIA_SERVER_URL) and their Response records.
#pragma once

#include "core.hpp"

namespace brisatia::api {

struct Reply {
    json response;  // the Response record: success, message, hasError, error, httpResponse
    json body;      // the parsed JSON body, {} when there is none
    bool ok() const { return response["success"].get<bool>(); }
};

// The token is the customer's ("Authorization: Bearer"); empty sends none.
Reply call(const std::string& verb, const std::string& path, const json& body = nullptr, const std::string& token = "");
// "a=1&b=x%20y" from pairs, values percent-encoded.
std::string query(const std::vector<std::pair<std::string, std::string>>& pairs);
// A result holder: the reply's payload keys plus its Response.
jobject holder(JNIEnv* env, const char* className, const Reply& reply, json payload = json::object());

}  // namespace brisatia::api
