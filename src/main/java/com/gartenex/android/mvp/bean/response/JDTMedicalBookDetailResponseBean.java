/*
 * Response holder that pairs an identifier object with a content object. Both are public fields
 * and can also be reached through getters and setters. The two nested classes are inner, not
 * static, so creating either one with new needs an enclosing JDTMedicalBookDetailResponseBean
 * instance.
 */
package com.gartenex.android.mvp.bean.response;

public class JDTMedicalBookDetailResponseBean {

    public JDTid _id;

    public Content result;

    public JDTid get_id() {
        return _id;
    }

    public void set_id(JDTid _id) {
        this._id = _id;
    }

    public Content getResult() {
        return result;
    }

    public void setResult(Content result) {
        this.result = result;
    }

    /**
     * Wraps one public String $oid, null until set.
     */
    public class JDTid{
        public String $oid;
        public String get$oid() {
            return $oid;
        }

        public void set$oid(String $oid) {
            this.$oid = $oid;
        }
    }

    /**
     * Holds five public String fields, each with a matching getter and setter; all start as null.
     */
    public class Content{
        public String 功能与主治;

        public String 性味与归经;

        public String 用法与用量;

        public String name;

        public String 炮制;

        public String get性味与归经() {
            return 性味与归经;
        }

        public void set性味与归经(String 性味与归经) {
            this.性味与归经 = 性味与归经;
        }

        public String get用法与用量() {
            return 用法与用量;
        }

        public void set用法与用量(String 用法与用量) {
            this.用法与用量 = 用法与用量;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String get炮制() {
            return 炮制;
        }

        public void set炮制(String 炮制) {
            this.炮制 = 炮制;
        }

        public String get功能与主治() {
            return 功能与主治;
        }

        public void set功能与主治(String 功能与主治) {
            this.功能与主治 = 功能与主治;
        }
    }
}
