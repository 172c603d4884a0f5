/*
 * Holds one user comment as public string fields, most with a getter and setter.
 */
package plb.qdlcz.com.qmplb.gym.bean;

public class CommentBean {

    /**
     * Public fields and accessors reach the same storage.
     */
    public String user_logo;// 用户头像
    public String nick_name;// 用户昵称
    public String content;// 评论内容
    /**
     * The score stays a String; it must be parsed before any arithmetic.
     */
    public String score;// 评分
    public String created_at;// 评论时间
    /**
     * Check for the N marker before splitting: splitting N on commas yields one entry, N, as if it
     * were an image.
     */
    public String img;// 评论图片,以逗号分隔,无图片为N

    public String getUser_logo() {
        return user_logo;
    }

    public void setUser_logo(String user_logo) {
        this.user_logo = user_logo;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
