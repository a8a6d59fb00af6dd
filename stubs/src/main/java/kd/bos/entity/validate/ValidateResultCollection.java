// Stand-in for the platform's ValidateResultCollection (kd.bos): the errors an operation's checks found.
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

public class ValidateResultCollection {
    private final List<String> errors = new ArrayList<>();

    public int errorSize() {
        return errors.size();
    }

    public void addError(String message) {
        errors.add(message);
    }

    public List<String> getErrors() {
        return errors;
    }
}
