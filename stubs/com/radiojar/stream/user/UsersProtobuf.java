// Stand-in for the radiojar users-channel protobuf messages (code generated from a private .proto): plain data holders, a Member encoded by com.radiojar.MessageCodec.
package com.radiojar.stream.user;

import com.google.protobuf.InvalidProtocolBufferException;
import com.radiojar.MessageCodec;

import java.io.Serializable;

public final class UsersProtobuf {
    public static final class Member implements Serializable {
        private Content content;

        public Content getContent() {
            // An unset message field gives a new empty instance on every call here, so two calls
            // give different objects; protobuf returns the one shared default instance each time.
            return content != null ? content : new Content();
        }

        public byte[] toByteArray() {
            return MessageCodec.encode(this);
        }

        public static Member parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return MessageCodec.decode(data, Member.class);
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            /**
             * build() hands back this same instance instead of a new message, so a setter called
             * on the builder after build() also changes the message already built; a protobuf
             * builder builds a separate immutable message.
             */
            private final Member message = new Member();

            public Builder setContent(Content content) {
                // A null argument is stored and later read as an empty message, where the
                // generated protobuf setters throw NullPointerException on null.
                message.content = content;
                return this;
            }

            public Member build() {
                return message;
            }
        }
    }

    public static final class Content implements Serializable {
        private Act act;
        private Feedback feedback;

        public Act getAct() {
            return act != null ? act : new Act();
        }

        public Feedback getFeedback() {
            return feedback != null ? feedback : new Feedback();
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private final Content message = new Content();

            public Builder setAct(Act act) {
                message.act = act;
                return this;
            }

            public Builder setFeedback(Feedback feedback) {
                message.feedback = feedback;
                return this;
            }

            public Content build() {
                return message;
            }
        }

        public static final class Act implements Serializable {
            private RequestAccess requestAccess;

            public boolean hasRequestAccess() {
                return requestAccess != null;
            }

            public RequestAccess getRequestAccess() {
                return requestAccess != null ? requestAccess : new RequestAccess();
            }

            public static Builder newBuilder() {
                return new Builder();
            }

            public static final class Builder {
                private final Act message = new Act();

                public Builder setRequestAccess(RequestAccess requestAccess) {
                    message.requestAccess = requestAccess;
                    return this;
                }

                public Act build() {
                    return message;
                }
            }

            public static final class RequestAccess implements Serializable {
                private String name = "";
                private String description = "";

                public String getName() {
                    return name;
                }

                public String getDescription() {
                    return description;
                }

                public static Builder newBuilder() {
                    return new Builder();
                }

                public static final class Builder {
                    private final RequestAccess message = new RequestAccess();

                    public Builder setName(String name) {
                        // A null name is stored and getName() then returns null, where protobuf's
                        // string setters reject null with NullPointerException and a getter never
                        // returns null.
                        message.name = name;
                        return this;
                    }

                    public Builder setDescription(String description) {
                        message.description = description;
                        return this;
                    }

                    public RequestAccess build() {
                        return message;
                    }
                }
            }
        }

        public static final class Feedback implements Serializable {
            private UserConnected userConnected;
            private AccessGranted accessGranted;

            public UserConnected getUserConnected() {
                return userConnected != null ? userConnected : new UserConnected();
            }

            public AccessGranted getAccessGranted() {
                return accessGranted != null ? accessGranted : new AccessGranted();
            }

            public static Builder newBuilder() {
                return new Builder();
            }

            public static final class Builder {
                private final Feedback message = new Feedback();

                public Builder setUserConnected(UserConnected userConnected) {
                    message.userConnected = userConnected;
                    return this;
                }

                public Builder setAccessGranted(AccessGranted accessGranted) {
                    message.accessGranted = accessGranted;
                    return this;
                }

                public Feedback build() {
                    return message;
                }
            }

            public static final class UserConnected implements Serializable {
                private User user;

                public boolean hasUser() {
                    return user != null;
                }

                public User getUser() {
                    return user != null ? user : new User();
                }

                public static Builder newBuilder() {
                    return new Builder();
                }

                public static final class Builder {
                    private final UserConnected message = new UserConnected();

                    public Builder setUser(User user) {
                        message.user = user;
                        return this;
                    }

                    public UserConnected build() {
                        return message;
                    }
                }
            }

            public static final class AccessGranted implements Serializable {
                private User user;
                private String token = "";

                public User getUser() {
                    return user != null ? user : new User();
                }

                public String getToken() {
                    return token;
                }

                public static Builder newBuilder() {
                    return new Builder();
                }

                public static final class Builder {
                    private final AccessGranted message = new AccessGranted();

                    public Builder setUser(User user) {
                        message.user = user;
                        return this;
                    }

                    public Builder setToken(String token) {
                        message.token = token;
                        return this;
                    }

                    public AccessGranted build() {
                        return message;
                    }
                }
            }
        }
    }

    public static final class User implements Serializable {
        private String key = "";

        public String getKey() {
            return key;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private final User message = new User();

            public Builder setKey(String key) {
                message.key = key;
                return this;
            }

            public User build() {
                return message;
            }
        }
    }
}
