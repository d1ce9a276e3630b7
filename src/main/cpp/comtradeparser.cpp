// The native side of ComtradeParserModule: reads COMTRADE .cfg, .dat and .cff files (IEEE C37.111
// of 1991, 1999, 2013) into JSON text. A failure throws a RuntimeException naming file and line.
#include <jni.h>

#include <charconv>
#include <cmath>
#include <cstring>
#include <fstream>
#include <sstream>

#include <nlohmann/json.hpp>

using nlohmann::json;
using std::string;

namespace {

[[noreturn]] void fail(const string& what) { throw std::runtime_error(what); }

struct Lines {
  std::vector<string> lines;
  string name;
  size_t next = 0;

  Lines(const string& text, const string& file) : name(file) {
    std::istringstream in(text);
    for (string l; std::getline(in, l);) lines.push_back(l);
  }

  [[noreturn]] void bad(const string& what) const {
    fail(name + ", строка " + std::to_string(next) + ": " + what);
  }

  // The trimmed fields of the next line, at least min of them; past the end, none if min is 0.
  std::vector<string> fields(size_t min) {
    std::vector<string> out;
    if (next >= lines.size()) {
      if (min == 0) return out;
      next++;
      bad("неожиданный конец файла");
    }
    std::istringstream in(lines[next++] + ",");
    for (string f; std::getline(in, f, ',');) {
      size_t b = f.find_first_not_of(" \t\r"), e = f.find_last_not_of(" \t\r");
      out.push_back(b == string::npos ? "" : f.substr(b, e - b + 1));
    }
    if (out.size() < min) bad("не хватает полей");
    return out;
  }

  double num(const string& s, bool emptyIsZero = false) const {
    if (s.empty() && emptyIsZero) return 0;
    double v = 0;  // from_chars, unlike strtod, ignores the locale
    const char *first = s.data() + (s[0] == '+'), *last = s.data() + s.size();
    auto [end, error] = std::from_chars(first, last, v);
    if (s.empty() || error != std::errc() || end != last) bad("ожидалось число: \"" + s + "\"");
    return v;
  }

  // A whole number, such as "12"; with a suffix, "12A".
  long count(string s, char suffix = 0) const {
    if (suffix && !s.empty() && toupper(s.back()) == suffix) s.pop_back();
    double v = num(s);
    if (v < 0 || v != long(v)) bad("ожидалось целое число: \"" + s + "\"");
    return long(v);
  }
};

template <typename T>
T read(const char* p) {
  T x;
  memcpy(&x, p, sizeof x);
  return x;
}

json parseCfg(const string& text, const string& name) {
  Lines in(text, name);
  auto f = in.fields(2);
  json cfg = {{"station", f[0]}, {"device", f[1]},
              {"revYear", f.size() > 2 && !f[2].empty() ? in.count(f[2]) : 1991},
              {"analog", json::array()}, {"digital", json::array()}, {"rates", json::array()}};
  f = in.fields(3);
  long analogs = in.count(f[1], 'A'), digitals = in.count(f[2], 'D');
  for (long i = 0; i < analogs; i++) {
    f = in.fields(10);
    json ch = {{"index", in.count(f[0])}, {"id", f[1]}, {"phase", f[2]}, {"circuit", f[3]},
               {"unit", f[4]}, {"a", in.num(f[5])}, {"b", in.num(f[6], true)},
               {"skew", in.num(f[7], true)}, {"min", in.num(f[8], true)},
               {"max", in.num(f[9], true)}};
    if (f.size() > 12) {
      ch["primary"] = in.num(f[10], true);
      ch["secondary"] = in.num(f[11], true);
      ch["ps"] = f[12];
    }
    cfg["analog"].push_back(ch);
  }
  for (long i = 0; i < digitals; i++) {
    f = in.fields(3);  // Dn,ch_id,ph,ccbm,y; in 1991 Dn,ch_id,y
    json ch = {{"index", in.count(f[0])}, {"id", f[1]}, {"normal", in.count(f[f.size() > 4 ? 4 : 2])}};
    if (f.size() > 4) {
      ch["phase"] = f[2];
      ch["circuit"] = f[3];
    }
    cfg["digital"].push_back(ch);
  }
  cfg["frequency"] = in.num(in.fields(1)[0], true);
  long rates = in.count(in.fields(1)[0]);
  for (long i = 0; i < std::max(rates, 1L); i++) {  // with no rates, "0,endsamp" still follows
    f = in.fields(2);
    cfg["rates"].push_back({{"rate", in.num(f[0])}, {"endSample", in.count(f[1])}});
  }
  for (auto key : {"start", "trigger"}) {
    f = in.fields(2);
    cfg[key] = f[0] + "," + f[1];
  }
  string type = in.fields(1)[0];
  for (auto& c : type) c = toupper(c);
  if (type != "ASCII" && type != "BINARY" && type != "BINARY32" && type != "FLOAT32")
    in.bad("неизвестный тип данных: \"" + type + "\"");
  cfg["fileType"] = type;
  f = in.fields(0);
  cfg["timeMult"] = f.empty() || f[0].empty() ? 1.0 : in.num(f[0]);
  return cfg;
}

// Writes to binPath the float32 series of the samples in dat: the times in seconds, then each
// analog channel a*x+b (NaN where missing), then each digital channel (0 or 1).
json parseDat(const string& dat, const json& cfg, const string& name, const string& binPath) {
  const json &analog = cfg.at("analog"), &rates = cfg.at("rates");
  const size_t A = analog.size(), D = cfg.at("digital").size();
  const string type = cfg.at("fileType");
  const long last = rates.empty() ? 0 : rates.back().value("endSample", 0L);
  std::vector<double> stamps;
  std::vector<std::vector<float>> series(1 + A + D);
  auto sample = [&](size_t c, double x) {
    series[1 + c].push_back(c < A ? analog[c].value("a", 1.0) * x + analog[c].value("b", 0.0) : x);
  };
  auto full = [&] { return last > 0 && long(stamps.size()) >= last; };
  if (type == "ASCII") {
    Lines in(dat, name);
    bool oldMissing = cfg.value("revYear", 1991) < 2013;  // then 99999 marks a missing value
    while (in.next < in.lines.size() && !full()) {
      auto f = in.fields(1);
      if (f.size() == 1 && f[0].empty()) continue;
      if (f.size() < 2 + A + D) in.bad("не хватает полей");
      stamps.push_back(in.num(f[1], true));
      for (size_t c = 0; c < A + D; c++) {
        const string& v = f[2 + c];
        if (c >= A) sample(c, in.count(v) != 0);
        else sample(c, v.empty() || (oldMissing && v == "99999") ? NAN : in.num(v));
      }
    }
  } else {
    const size_t width = type == "BINARY" ? 2 : 4, record = 8 + A * width + (D + 15) / 16 * 2;
    for (const char* p = dat.data(); p + record <= dat.data() + dat.size() && !full(); p += record) {
      stamps.push_back(read<uint32_t>(p + 4));
      for (size_t c = 0; c < A; c++) {
        const char* v = p + 8 + c * width;
        double x = type == "FLOAT32" ? read<float>(v) : width == 4 ? read<int32_t>(v) : read<int16_t>(v);
        sample(c, type != "FLOAT32" && x == (width == 4 ? INT32_MIN : INT16_MIN) ? NAN : x);
      }
      for (size_t c = 0; c < D; c++)
        sample(A + c, read<uint16_t>(p + 8 + A * width + c / 16 * 2) >> c % 16 & 1);
    }
  }
  // From the rates where a rate is given, else from the timestamps in timeMult microseconds.
  const double mult = cfg.value("timeMult", 1.0);
  double base = 0;
  long from = 0;
  size_t k = 0;
  for (size_t i = 0; i < stamps.size(); i++) {
    for (; k + 1 < rates.size() && long(i) >= rates[k].value("endSample", 0L); k++) {
      long end = rates[k].value("endSample", 0L);
      base += (end - from) / rates[k].value("rate", 1.0);
      from = end;
    }
    double rate = rates.empty() ? 0 : rates[k].value("rate", 0.0);
    series[0].push_back(rate > 0 ? base + (i - from) / rate : (stamps[i] - stamps[0]) * mult * 1e-6);
  }
  std::ofstream out(binPath, std::ios::binary);
  for (auto& s : series) out.write((const char*)s.data(), s.size() * sizeof(float));
  if (!out) fail("Не удалось записать " + binPath);
  return {{"samples", stamps.size()}, {"binPath", binPath}};
}

json parseCff(const string& data, const string& binPath) {
  const string marker = "--- file type:";
  json result;
  for (size_t pos = data.find(marker); pos != string::npos; pos = data.find(marker, pos)) {
    size_t start = std::min(data.find('\n', pos), data.size() - 1) + 1;
    string kind = data.substr(pos + marker.size(), start - pos - marker.size());
    size_t binary = kind.find("BINARY:");
    pos = binary == string::npos ? data.find("\n" + marker, start)
                                 : start + strtoul(kind.c_str() + binary + 7, nullptr, 10);
    string section = data.substr(start, pos - start);
    if (kind.find("CFG") != string::npos) {
      result["cfg"] = parseCfg(section, "CFF (CFG)");
    } else if (kind.find("DAT") != string::npos) {
      if (!result.contains("cfg")) fail("CFF: раздел DAT до раздела CFG");
      result["dat"] = parseDat(section, result["cfg"], "CFF (DAT)", binPath);
    }
  }
  if (!result.contains("dat")) fail("CFF: нет раздела DAT");
  return result;
}

string readFile(const string& path) {
  std::ifstream in(path, std::ios::binary);
  if (!in) fail("Не удалось открыть " + path);
  std::ostringstream s;
  s << in.rdbuf();
  return s.str();
}

string str(JNIEnv* env, jstring s) {
  const char* c = env->GetStringUTFChars(s, nullptr);
  string out(c);
  env->ReleaseStringUTFChars(s, c);
  return out;
}

// Hands Java the JSON text of what body gives, or its failure as a RuntimeException.
template <typename F>
jstring answer(JNIEnv* env, F body) {
  try {
    return env->NewStringUTF(body().dump(-1, ' ', false, json::error_handler_t::replace).c_str());
  } catch (const std::exception& e) {
    env->ThrowNew(env->FindClass("java/lang/RuntimeException"), e.what());
    return nullptr;
  }
}

}  // namespace

extern "C" JNIEXPORT jstring JNICALL
Java_com_qualarex_comtrade_ComtradeParserModule_nativeParseCfg(JNIEnv* env, jobject, jstring path) {
  return answer(env, [&] {
    string p = str(env, path);
    return parseCfg(readFile(p), p);
  });
}

extern "C" JNIEXPORT jstring JNICALL Java_com_qualarex_comtrade_ComtradeParserModule_nativeParseDat(
    JNIEnv* env, jobject, jstring datPath, jstring cfgJson, jstring binPath) {
  return answer(env, [&] {
    string p = str(env, datPath);
    return parseDat(readFile(p), json::parse(str(env, cfgJson)), p, str(env, binPath));
  });
}

extern "C" JNIEXPORT jstring JNICALL Java_com_qualarex_comtrade_ComtradeParserModule_nativeParseCffBytes(
    JNIEnv* env, jobject, jbyteArray data, jstring binPath) {
  return answer(env, [&] {
    string bytes(env->GetArrayLength(data), '\0');
    env->GetByteArrayRegion(data, 0, bytes.size(), (jbyte*)bytes.data());
    return parseCff(bytes, str(env, binPath));
  });
}
