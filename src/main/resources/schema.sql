CREATE TABLE IF NOT EXISTS sys_user (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    mobile VARCHAR(32) NOT NULL UNIQUE,
    password CHAR(32) NOT NULL,
    name VARCHAR(255),
    avatar VARCHAR(255),
    introduction VARCHAR(255),
    roles VARCHAR(255),
    home VARCHAR(255)
);
